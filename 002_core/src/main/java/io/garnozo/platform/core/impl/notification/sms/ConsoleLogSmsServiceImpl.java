/*
 * SMS service that sends nothing: it fills the template, writes the recipient and text to the log,
 * and reports success. get returns one shared instance created when the class loads, while newImpl
 * returns a fresh instance on each call. It always reports healthy, and it passes arguments
 * through unchanged so the send handler stores all of them.
 */
package io.garnozo.platform.core.impl.notification.sms;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.notification.sms.ConsoleLogSmsService;
import io.garnozo.platform.core.notification.sms.SmsSend;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Strings;

@ServiceBinding(service = "default", value = ConsoleLogSmsService.class)
public class ConsoleLogSmsServiceImpl implements ConsoleLogSmsService {

    private static final Logger LOGGER = Logger.getLogger(ConsoleLogSmsServiceImpl.class);

    private static final ConsoleLogSmsServiceImpl SINGLETON = new ConsoleLogSmsServiceImpl();

    public static ConsoleLogSmsServiceImpl get() {
        return SINGLETON;
    }

    public static ConsoleLogSmsServiceImpl newImpl() {
        return new ConsoleLogSmsServiceImpl();
    }

    /**
     * Replaces named tokens in the template message with values from in.arguments; the template
     * must be set, because getMessage is called on it directly.
     */
    protected String getFormattedMessage(SmsSend.In in) {
        return Strings.formatWithNamedTokens(
                in.smsTemplate.get().getMessage(),
                in.arguments.get());
    }

    @Override
    public boolean isHealthy(RequestContext rc) {
        return true;
    }

    @Override
    public boolean send(RequestContext rc, SmsSend.In in) {
        String message = getFormattedMessage(in);
        LOGGER.info("Sending sms to: %s, message: %s", in.toPhoneNumber.get(), message);
        return true;
    }

    @Override
    public ResourceExternal filterArguments(ResourceExternal arguments) {
        return arguments;
    }
}
