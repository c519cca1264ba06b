/*
 * Handles EmailSend.In requests in two steps. Validation flags a malformed sender, any invalid
 * recipient, or a template without subject or body text, each as INVALID_PARAMS against the named
 * field. Processing asks the request's EmailService to send. Only a successful send saves an
 * EmailMessagePersistable and returns it as the output body. A failed send, or one with no
 * service, logs the service class and reports failure without saving anything.
 */
package io.garnozo.platform.core.impl.notification.email;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.notification.email.EmailMessage;
import io.garnozo.platform.core.notification.email.EmailSend;
import io.garnozo.platform.core.notification.email.EmailService;
import io.garnozo.platform.core.notification.email.EmailTemplate;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

@HandlerBinding(service = "default", value = EmailSend.In.class)
public class EmailSendHandler implements SimpleHandler<EmailSend.In, EmailMessage> {

	private static final Logger LOGGER = Logger.getLogger(EmailSendHandler.class);

	@Override
	public void doValidate(RequestContext rc, EmailSend.In in, Output.Buildable<EmailMessage> out) {
		// An empty sender passes, since BaseEmailServiceImpl then falls back to the template's
		// address.
		if (!Strings.isNullOrEmpty(in.getFromEmailAddress()) && !Strings.isValidEmail(in.getFromEmailAddress())) {
			out.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "fromEmailAddress");
		}

		// Every recipient must pass isValidEmail; a single bad address flags the whole field.
		if (!Utils.areAll(Strings::isValidEmail, in.getToEmailAddresses())) {
			out.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "toEmailAddresses");
		}

		if (!isValidEmailTemplate(in.getEmailTemplate())) {
			out.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "emailTemplateId");
		}
	}

	private boolean isValidEmailTemplate(EmailTemplate emailTemplate) {
		if (emailTemplate == null) {
			return false;
		}

		// A null template was rejected above; here both subject and body must give non-empty text
		// from get().
		return !Strings.isNullOrEmpty(emailTemplate.getBody().get()) && !Strings.isNullOrEmpty(emailTemplate.getSubject().get());
	}

	private EmailService getEmailService(RequestContext rc, EmailSend.In in) {
		return EmailService.get(rc);
	}

	@Override
	public void doProcess(RequestContext rc, EmailSend.In in, Output.Buildable<EmailMessage> out) {
		final EmailService emailService = getEmailService(rc, in);
		// The short-circuit means a missing service is never called and counts as a failed send.
		final boolean success = emailService != null && emailService.sendEmail(rc, in);
		if (success) {
			// success is always true in this branch, so saved records always have sentSuccess set
			// to true.
			out.body.set(PersistenceService.saveIt(rc, new EmailMessagePersistable(in, success)));
			out.addSuccessResponseCode(rc, in);
		} else {
			LOGGER.error(rc, "Unable to send email with emailSender: %s", Utils.getClassNameOrNull(emailService));
			out.addFailureResponseCode(rc, in);
		}
	}

}
