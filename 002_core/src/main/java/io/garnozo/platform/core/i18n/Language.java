/*
 * Named resource for a language, with a queryable language field. The shared FIELDS instance owns
 * the field definition, and the default language() method on Fields returns it through field(...),
 * so any Fields subtype can filter by language code.
 */
package io.garnozo.platform.core.i18n;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface Language extends ResourceWithName {
    interface Fields<Q extends Language> extends ResourceWithName.Fields<Q> {
        default QueryField<Q> language() {
            return field(FIELDS.LANGUAGE);
        }

        class I implements Fields<Language> {
            private I() {
            }

            /**
             * Accepts only EQUAL and IN filters; the value function reads getLanguage and yields
             * null for a null resource.
             */
            private final QueryField<Language> LANGUAGE = new QueryFieldBuilder<Language>()
                    .setName("language")
                    .setQueryableClass(Language.class)
                    .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
                    .setValueFunction((c, q) -> ((q != null) ? q.getLanguage() : null))
                    .build();
        }
    }

    Fields.I FIELDS = new Fields.I();

    String getLanguage();
}
