/*
 * Gives request-scoped access to the resource manager for SMS templates; get resolves it through
 * ResourceManagers with a BindingType key, the same way SmsMessageManager does.
 */
package io.garnozo.platform.core.notification.sms;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface SmsTemplateManager extends ResourceManager<SmsTemplate> {
    public static final BindingType<SmsTemplateManager> BINDING = BindingType.of(SmsTemplateManager.class);
    public static SmsTemplateManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }
}
