/*
 * A Twilio-named specialization of SmsService with its own binding key, so a request can resolve
 * this exact implementation through Services.get.
 */
package io.garnozo.platform.core.notification.sms;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface TwilioSmsService extends SmsService {
    public static final ServiceType<TwilioSmsService> BINDING_TYPE = ServiceType.of(TwilioSmsService.class);
    public static TwilioSmsService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }
}
