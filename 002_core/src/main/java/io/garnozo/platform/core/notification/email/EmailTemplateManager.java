/*
 * Resource manager for email templates, looked up per request through its binding key.
 */
package io.garnozo.platform.core.notification.email;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface EmailTemplateManager extends ResourceManager<EmailTemplate> {

        /**
         * Key that ResourceManagers.get uses to find the implementation bound to this interface.
         */
        public static final BindingType<EmailTemplateManager> BINDING = BindingType.of(EmailTemplateManager.class);

        /**
         * Static lookup from the request context; what comes back depends on what is bound under
         * BINDING.
         */
        public static EmailTemplateManager get(final RequestContext rc) {
                return ResourceManagers.get(rc, EmailTemplateManager.BINDING);
        }

}
