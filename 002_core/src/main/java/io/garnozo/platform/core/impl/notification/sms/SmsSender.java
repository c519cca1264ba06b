/*
 * Package-private sender hierarchy with a Dev variant that only logs and a Twilio variant whose
 * send logs an error and returns false. Both share template formatting through
 * getFormattedMessage. filterArguments defaults to null, so a variant that does not override it,
 * like Twilio here, stores no arguments.
 */
package io.garnozo.platform.core.impl.notification.sms;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.notification.sms.SmsSend;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Strings;

abstract class SmsSender {

    static class Dev extends SmsSender {

        private static final Logger LOGGER = Logger.getLogger(Dev.class);

        @Override
        boolean send(RequestContext rc, SmsSend.In in) {
            String message = getFormattedMessage(in);
            LOGGER.info("Sending sms to: %s, message: %s", in.toPhoneNumber.get(), message);
            return true;
        }

        @Override
        ResourceExternal filterArguments(ResourceExternal arguments) {
            return arguments;
        }
    }

    /**
     * Fills the template message's named tokens from in.arguments; the template must be set.
     */
    protected String getFormattedMessage(SmsSend.In in) {
        return Strings.formatWithNamedTokens(
                in.smsTemplate.get().getMessage(),
                in.arguments.get());
    }

    abstract boolean send(RequestContext rc, SmsSend.In in);

    static class Twilio extends SmsSender {

        private static final Logger LOGGER = Logger.getLogger(Twilio.class);

        @Override
        boolean send(RequestContext rc, SmsSend.In in) {
            LOGGER.error("Twilio implementation not completed yet.");
            return false;
        }
    }

    /**
     * The default drops the arguments by returning null; Dev overrides it to keep them unchanged.
     */
    ResourceExternal filterArguments(ResourceExternal arguments) {
        return null;
    }
}
