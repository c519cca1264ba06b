/*
 * Declares the SendGrid email service variant; get resolves its implementation for a request by
 * passing the context and this interface's own BINDING key to Services.get.
 */
package io.garnozo.platform.core.notification.email.sendgrid;

import io.garnozo.platform.core.notification.email.EmailService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface SendGridEmailService extends EmailService {
    public static final ServiceType<SendGridEmailService> BINDING = ServiceType.of(SendGridEmailService.class);
    public static SendGridEmailService get(RequestContext rc) {
        return Services.get(rc, BINDING);
    }
}
