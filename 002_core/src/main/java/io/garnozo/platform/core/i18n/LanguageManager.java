/*
 * Resource manager for languages, looked up by binding from a request context, that finds a
 * language by its code or by its name.
 */
package io.garnozo.platform.core.i18n;

import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface LanguageManager extends ResourceManager<Language> {
    BindingType<LanguageManager> BINDING = BindingType.of(LanguageManager.class);

    static LanguageManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    @Override
    default Language.Fields<Language> getFields(){
        return Language.FIELDS;
    }

    default Language getByLanguage(RequestContext rc, String language) {
        // The same string is tested against both the language field and the name field, joined
        // with or, so a match on either selects the language.
        return findOne(rc, SimpleQueryFilter.equal(Language.FIELDS.language(), language).or(SimpleQueryFilter.equal(Language.FIELDS.name(), language)));
    }
}
