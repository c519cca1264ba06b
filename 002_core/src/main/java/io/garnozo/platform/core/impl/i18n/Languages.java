/*
 * Declares the built-in languages as interface constants. Each one is added to ALL as it is
 * created, so ALL holds English, Chinese and Spanish, in that order, with instance ids "1", "2"
 * and "3".
 */
package io.garnozo.platform.core.impl.i18n;

import io.garnozo.platform.core.i18n.Language;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

@LoadOnStartup
public interface Languages {
    /**
     * The body is empty. Calling a static interface method makes the JVM initialize the interface,
     * which builds these constants.
     */
    static void init() {}

    ResourceType RT = ResourceTypes.LANGUAGES;

    /**
     * LanguageManagerImpl reads this list through makeImmutableAndGet.
     */
    ListCollector<Language> ALL = new ListCollector<>();
    Language ENGLISH = ALL.add(
        LanguageImpl.builder(RT, "1")
            .setName("english")
            .setLanguage("en")
            .build()
    );
    Language CHINESE = ALL.add(
        LanguageImpl.builder(RT, "2")
            .setName("chinese")
            .setLanguage("zh")
            .build()
    );
    Language SPANISH = ALL.add(
        LanguageImpl.builder(RT, "3")
            .setName("spanish")
            .setLanguage("es")
            .build()
    );
}
