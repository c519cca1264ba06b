/*
 * Resource manager for stored email messages, looked up per request through its binding key;
 * EmailMessageGet uses it to fetch a message by id.
 */
package io.garnozo.platform.core.notification.email;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface EmailMessageManager extends ResourceManager<EmailMessage> {

        /**
         * Key that ResourceManagers.get uses to find the implementation bound to this interface.
         */
        public static final BindingType<EmailMessageManager> BINDING = BindingType.of(EmailMessageManager.class);

        /**
         * Static lookup from the request context; what comes back depends on what is bound under
         * BINDING.
         */
        public static EmailMessageManager get(final RequestContext rc) {
                return ResourceManagers.get(rc, EmailMessageManager.BINDING);
        }

}
