/*
 * Immutable SMS template resource holding message text with named tokens. Instances come only from
 * builder: it takes the resource type and instance id that JavaResource needs, then setMessage and
 * build produce the template.
 */
package io.garnozo.platform.core.impl.notification.sms;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.notification.sms.SmsTemplate;
import io.garnozo.platform.core.resource.ResourceType;

public class SmsTemplateImpl extends JavaResource implements SmsTemplate {

    /**
     * Set once at construction; it stays null if setMessage was never called, and the send handler
     * rejects such a template.
     */
    private final String message;

    private SmsTemplateImpl(SmsTemplateImpl.Builder builder) {
        super(builder);
        this.message = builder.message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public static class Builder extends JavaResource.Builder<SmsTemplate> {

        private String message;

        /**
         * Private, so the static builder method is the only way to get a Builder.
         */
        private Builder(
                ResourceType resourceType,
                String instanceId) {
            super(resourceType, instanceId);
        }

        public SmsTemplateImpl.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public SmsTemplateImpl build() {
            // The message is read at construction, so calling setMessage again afterward does not
            // change an already built template.
            return new SmsTemplateImpl(this);
        }
    }

    public static SmsTemplateImpl.Builder builder(
            ResourceType resourceType,
            String instanceId) {
        return new SmsTemplateImpl.Builder(resourceType, instanceId);
    }
}
