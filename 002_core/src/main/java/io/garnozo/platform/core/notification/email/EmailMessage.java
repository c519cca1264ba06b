/*
 * Record of one email send: the recipients, whether sending succeeded, the template id used, a
 * caller reference id and the template arguments.
 */
package io.garnozo.platform.core.notification.email;

import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceExternal;

import java.util.Collection;

public interface EmailMessage extends Resource {

        public static final Fields.I FIELDS = new Fields.I();

        boolean isSentSuccess();

        Collection<String> getToEmailAddresses();

        String getReferenceId();

        /**
         * Keeps only the template id, unlike EmailSend.In, which carries the EmailTemplate itself.
         */
        String getEmailTemplateId();

        ResourceExternal getArguments();


        interface Fields<Q extends EmailMessage> extends Resource.Fields<Q> {

                class I implements Fields<EmailMessage> {
                        private I() { }
                }

        }

}
