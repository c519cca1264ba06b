/*
 * Models a stored SMS template as a resource that exposes only its message text, with one shared
 * field-descriptor instance in FIELDS.
 */
package io.garnozo.platform.core.notification.sms;

import io.garnozo.platform.core.resource.Resource;

public interface SmsTemplate extends Resource {
    public static interface Fields<Q extends SmsTemplate> extends Resource.Fields<Q> {
        public static class I implements Fields<SmsTemplate>{
            private I() {}
        }
    }

    public static final Fields.I FIELDS = new Fields.I();

    public String getMessage();
}
