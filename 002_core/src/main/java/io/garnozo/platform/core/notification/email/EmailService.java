/*
 * Pluggable service that sends an email described by EmailSend.In and reports the outcome as a
 * boolean; the implementation is found per request through its ServiceType binding.
 */
package io.garnozo.platform.core.notification.email;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface EmailService extends Service {

        public static final ServiceType<EmailService> BINDING = ServiceType.of(EmailService.class, true);

        /**
         * Static lookup from the request context; what comes back depends on what is bound under
         * BINDING.
         */
        public static EmailService get(final RequestContext rc) {
                return Services.get(rc, EmailService.BINDING);
        }

        /**
         * The result is only a boolean, so callers get no error detail from it.
         */
        public boolean sendEmail(final RequestContext rc, final EmailSend.In emailSend);

}
