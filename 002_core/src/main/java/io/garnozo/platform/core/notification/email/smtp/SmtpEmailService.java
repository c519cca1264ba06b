/*
 * Declares an SMTP service that extends Service directly, not EmailService; get resolves the
 * implementation for a request through Services.get with its BINDING key.
 */
package io.garnozo.platform.core.notification.email.smtp;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface SmtpEmailService extends Service {
    public static final ServiceType<SmtpEmailService> BINDING = ServiceType.of(SmtpEmailService.class);

    public static SmtpEmailService get(RequestContext rc) {
        return Services.get(rc, BINDING);
    }
}
