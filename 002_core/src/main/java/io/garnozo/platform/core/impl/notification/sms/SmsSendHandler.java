/*
 * Handles an SmsSend.In request. Validation checks the phone number and the template, and
 * processing sends through the SmsService bound to the request context and then saves a record of
 * the message. Validation rewrites the phone number in place, so anything reading it afterward
 * sees the cleaned form. On success the output body is the saved record; a failed send or a failed
 * save adds a failure code and leaves the body unset.
 */
package io.garnozo.platform.core.impl.notification.sms;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.notification.sms.SmsMessage;
import io.garnozo.platform.core.notification.sms.SmsSend;
import io.garnozo.platform.core.notification.sms.SmsService;
import io.garnozo.platform.core.notification.sms.SmsTemplate;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.util.Strings;

@HandlerBinding(service = "default", value = SmsSend.In.class)
public class SmsSendHandler implements SimpleHandler<SmsSend.In, SmsMessage> {

    private static final Logger LOGGER = Logger.getLogger(SmsSendHandler.class);

    @Override
    public void doValidate(
            RequestContext rc,
            SmsSend.In in,
            Output.Buildable<SmsMessage> out) {
        // Both checks always run, so one response can carry validation codes for the phone number
        // and the template together.
        validatePhoneNumber(rc, in, out);
        if (!isValidSmsTemplate(in.smsTemplate)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "Sms template");
        }
    }

    private boolean isValidSmsTemplate(ResourceParam<SmsTemplate> smsTemplateRes) {
        SmsTemplate smsTemplate = smsTemplateRes.get();
        if (smsTemplate == null) {
            return false;
        }
        String message = smsTemplate.getMessage();
        // A template is accepted only if its message contains the literal token {code}; for
        // example, "Your code is {code}" passes, while "Your code is {pin}" or a template with no
        // message fails.
        return !Strings.isNullOrEmpty(message) && message.contains("{code}");
    }

    @Override
    public void doProcess(
            RequestContext rc,
            SmsSend.In in,
            Output.Buildable<SmsMessage> out) {
        SmsService smsService = SmsService.get(rc);
        // A record is saved only after a successful send, so failed sends leave nothing stored. A
        // missing service counts as a failure.
        boolean success = smsService != null && smsService.send(rc, in);
        if (success) {
            SmsTemplate smsTemplate = in.smsTemplate.get();
            String phoneNumber = in.toPhoneNumber.get();
            // The service is looked up again here. Its filterArguments decides which arguments
            // reach the stored record: the console and Twilio services keep them all.
            ResourceExternal resourceExternal = SmsService.get(rc).filterArguments(in.arguments.get());
            SmsMessagePersistable persistable = PersistenceService.saveIt(
                    rc,
                    new SmsMessagePersistable(smsTemplate, phoneNumber, resourceExternal));
            // The send has already happened at this point, so a failed save reports failure even
            // though the message went out.
            if (persistable != null) {
                out.body.set(persistable);
                out.addSuccessResponseCode(rc, in);
            } else {
                out.addFailureResponseCode(rc, in, "Failed to save sms send handler");
            }
        } else {
            // The logged service may be null, since a missing service also lands here.
            LOGGER.error(rc, "Unable to send SMS with SmsService: %s", SmsService.get(rc));
            out.addFailureResponseCode(rc, in);
        }
    }

    private void validatePhoneNumber(RequestContext rc, SmsSend.In in, Output.Buildable<SmsMessage> out) {
        // A null or empty number is reported as missing and skips cleaning, so the format check
        // runs only on a present value.
        if (Strings.isAnyNullOrEmpty(in.toPhoneNumber.get())) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "phoneNumber");
        } else {
            // The cleaned number is written back into the input, so the format check, the send and
            // the saved record all use it.
            String phoneNumber = Strings.cleanPhoneNumber(in.toPhoneNumber.get());
            in.toPhoneNumber.set(rc, phoneNumber);
            if (!Strings.isValidPhoneNumber(in.toPhoneNumber.get())) {
                out.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "Phone number");
            }
        }
    }
}
