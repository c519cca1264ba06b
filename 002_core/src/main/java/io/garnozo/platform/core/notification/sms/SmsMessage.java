/*
 * Describes a stored SMS as a resource: the template id it was built from, the destination phone
 * number and the arguments held in external resource form.
 */
package io.garnozo.platform.core.notification.sms;

import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceExternal;

public interface SmsMessage extends Resource {
    public static interface Fields<Q extends SmsMessage> extends Resource.Fields<Q> {
        public static class I implements Fields<SmsMessage>{
            private I() {}
        }
    }

    public static final Fields.I FIELDS = new Fields.I();

    public String getSmsTemplateId();
    public String getToPhoneNumber();
    public ResourceExternal getArguments();
}
