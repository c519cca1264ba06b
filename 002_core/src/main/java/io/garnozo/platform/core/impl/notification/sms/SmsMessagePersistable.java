/*
 * Stored record of a sent SMS, bound to persistence under the name sms_message. Its three values
 * live in the versioned map, keyed by the Columns constants, and the getters cast them back to
 * their types. The package-private constructor fills a new record for the send handler, while the
 * public constructors serve the persistence layer, the three-argument one rebuilding a record from
 * its id, version and data.
 */
package io.garnozo.platform.core.impl.notification.sms;

import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.notification.sms.SmsMessage;
import io.garnozo.platform.core.notification.sms.SmsTemplate;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.resource.ResourceExternal;

import java.util.Map;

@PersistableBinding(name = "sms_message", type = SmsMessagePersistable.class)
public class SmsMessagePersistable extends VersionedMapPersistable implements SmsMessage {

    /**
     * The constant names serve as the keys for get and put, so renaming one changes which stored
     * value a getter reads.
     */
    private enum Columns implements VersionedMapPersistable.Column {
        smsTemplateId,
        toPhoneNumber,
        arguments
    }

    SmsMessagePersistable(
            SmsTemplate smsTemplate,
            String toPhoneNumber,
            ResourceExternal resourceExternal) {
        // Only the template's resource id is stored, not the template, which is why
        // getSmsTemplateId returns a String.
        putResourceId(Columns.smsTemplateId, smsTemplate);
        put(Columns.toPhoneNumber, toPhoneNumber);
        put(Columns.arguments, resourceExternal);
    }

    public SmsMessagePersistable() {
        super();
    }

    public SmsMessagePersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    @Override
    public String getSmsTemplateId() {
        return (String) get(Columns.smsTemplateId);
    }

    @Override
    public String getToPhoneNumber() {
        return (String) get(Columns.toPhoneNumber);
    }

    @Override
    public ResourceExternal getArguments() {
        return (ResourceExternal) get(Columns.arguments);
    }
}
