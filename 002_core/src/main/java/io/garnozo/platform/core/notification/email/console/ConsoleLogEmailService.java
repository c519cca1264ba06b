/*
 * Email service subtype with its own binding key, so it can be looked up apart from the general
 * EmailService binding.
 */
package io.garnozo.platform.core.notification.email.console;

import io.garnozo.platform.core.notification.email.EmailService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface ConsoleLogEmailService extends EmailService {

        /**
         * Created without the second argument that EmailService.BINDING passes to ServiceType.of.
         */
        public static final ServiceType<ConsoleLogEmailService> BINDING = ServiceType.of(ConsoleLogEmailService.class);

        /**
         * Lookup under this subtype's own key, not under EmailService.BINDING.
         */
        public static ConsoleLogEmailService get(final RequestContext rc) {
                return Services.get(rc, ConsoleLogEmailService.BINDING);
        }

}
