/*
 * Shared helpers for email services: subject and body are taken from the template's localized text
 * in the request's language, then named tokens in that text are filled from the send input's
 * arguments. The sender address is the input's own when non-empty, otherwise the template's.
 */
package io.garnozo.platform.core.impl.notification.email;

import io.garnozo.platform.core.i18n.I18nService;
import io.garnozo.platform.core.i18n.I18nText;
import io.garnozo.platform.core.i18n.Language;
import io.garnozo.platform.core.notification.email.EmailSend;
import io.garnozo.platform.core.notification.email.EmailService;
import io.garnozo.platform.core.notification.email.EmailTemplate;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

public abstract class BaseEmailServiceImpl implements EmailService {

	private static String i18nFormat(RequestContext rc, I18nText text, EmailSend.In in) {
		// The language comes from the request, not from the recipients, so every recipient of one
		// send gets the same rendering.
		final Language lang = I18nService.get(rc).getRequestLanguage(rc);
		return Strings.formatWithNamedTokens(text.getText(lang), in.getArguments());
	}

	protected String getSubject(RequestContext rc, EmailSend.In in) {
		return i18nFormat(rc, in.getEmailTemplate().getSubject(), in);
	}

	protected String getBody(RequestContext rc, EmailSend.In in) {
		return i18nFormat(rc, in.getEmailTemplate().getBody(), in);
	}

	protected String getFromEmailAddress(EmailSend.In in) {
		final String from = in.getFromEmailAddress();
		if (!Strings.isNullOrEmpty(from)) {
			return from;
		}

		// Reached only when the input gives no sender, including an empty string.
		return Utils.applyOrNull(in.getEmailTemplate(), EmailTemplate::getFromEmailAddress);
	}

}
