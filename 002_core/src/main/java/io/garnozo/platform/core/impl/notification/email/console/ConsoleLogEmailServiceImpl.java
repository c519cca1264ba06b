/*
 * An email service that sends nothing. It renders subject and body like any BaseEmailServiceImpl
 * and writes the recipients, subject and body to the info log. Because it reports success,
 * EmailSendHandler saves a message record whenever this service is used.
 */
package io.garnozo.platform.core.impl.notification.email.console;

import io.garnozo.platform.core.impl.notification.email.BaseEmailServiceImpl;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.notification.email.EmailSend;
import io.garnozo.platform.core.notification.email.console.ConsoleLogEmailService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;

@ServiceBinding(service = "default", value = ConsoleLogEmailService.class)
public class ConsoleLogEmailServiceImpl extends BaseEmailServiceImpl implements ConsoleLogEmailService {

	private static final Logger LOGGER = Logger.getLogger(ConsoleLogEmailServiceImpl.class);

	@Override
	public boolean sendEmail(RequestContext rc, EmailSend.In in) {
		final String subject = getSubject(rc, in);
		final String body = getBody(rc, in);
		LOGGER.info("Sending email to: %s, subject: %s, body: %s", in.getToEmailAddresses(), subject, body);
		// It never reports failure, so the handler's failure branch is never reached with this
		// service.
		return true;
	}

}
