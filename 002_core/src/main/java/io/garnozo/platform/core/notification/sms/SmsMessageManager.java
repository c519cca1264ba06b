/*
 * Gives request-scoped access to the resource manager for SMS messages; get resolves it through
 * ResourceManagers with a BindingType key, not the ServiceType and Services pair the SMS services
 * use.
 */
package io.garnozo.platform.core.notification.sms;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface SmsMessageManager extends ResourceManager<SmsMessage> {
    public static final BindingType<SmsMessageManager> BINDING = BindingType.of(SmsMessageManager.class);
    public static SmsMessageManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }
}
