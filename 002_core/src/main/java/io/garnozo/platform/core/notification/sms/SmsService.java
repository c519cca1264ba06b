/*
 * Defines the contract for sending SMS messages. Callers get the bound implementation for a
 * request with get, can check isHealthy, pass a built SmsSend.In to send and get a boolean back,
 * and run filterArguments to turn one set of external arguments into another.
 */
package io.garnozo.platform.core.notification.sms;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface SmsService extends Service {

    public static final Logger LOGGER = Logger.getLogger(SmsService.class);
    /**
     * Built with an extra true flag, unlike the binding keys of the Twilio and console-log SMS
     * services, which use the one-argument form.
     */
    public static final ServiceType<SmsService> BINDING_TYPE = ServiceType.of(SmsService.class, true);
    public static SmsService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }

    public boolean isHealthy(final RequestContext rc);

    public boolean send(RequestContext rc, SmsSend.In input);

    public ResourceExternal filterArguments(ResourceExternal arguments);

}
