/*
 * Resource type for a reusable email, holding a localized subject and body plus a sender address.
 */
package io.garnozo.platform.core.notification.email;

import io.garnozo.platform.core.i18n.I18nText;
import io.garnozo.platform.core.resource.Resource;

public interface EmailTemplate extends Resource {

        public static final Fields.I FIELDS = new Fields.I();

        /**
         * I18nText, so the text can differ by locale.
         */
        I18nText getSubject();

        I18nText getBody();

        String getFromEmailAddress();

        interface Fields<Q extends EmailTemplate> extends Resource.Fields<Q> {

                class I implements Fields<EmailTemplate> {
                        private I() {
                        }
                }

        }

}
