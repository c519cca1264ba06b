/*
 * A specialization of SmsService with its own binding key, so a request can resolve this specific
 * implementation through Services.get rather than through SmsService.BINDING_TYPE.
 */
package io.garnozo.platform.core.notification.sms;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface ConsoleLogSmsService extends SmsService {
    public static final ServiceType<ConsoleLogSmsService> BINDING_TYPE = ServiceType.of(ConsoleLogSmsService.class);
    public static ConsoleLogSmsService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }
}
