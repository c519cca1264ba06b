/*
 * An immutable email template resource with a localized subject, a localized body and a sender
 * address. Instances come only from the nested Builder returned by builder(resourceType,
 * instanceId). The builder collects text into I18nText builders, with or without a Language, and
 * can read a body from a classpath file. build() then turns both into I18nText values. The sender
 * defaults to a no-reply address unless it is replaced.
 */
package io.garnozo.platform.core.impl.notification.email;

import io.garnozo.platform.core.i18n.I18nText;
import io.garnozo.platform.core.i18n.Language;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.notification.email.EmailTemplate;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.IoUtils;

public class EmailTemplateImpl extends JavaResource implements EmailTemplate {

	private final I18nText				subject;
	private final I18nText				body;
	private final String				fromEmailAddress;

	/**
	 * The constructor is private so only Builder.build() creates instances. The subject and body
	 * texts are built here, from the builder's state at that moment.
	 */
	private EmailTemplateImpl(Builder builder) {
		super(builder);
		this.subject = builder.subject.build();
		this.body = builder.body.build();
		this.fromEmailAddress = builder.fromEmailAddress;
	}

	public static Builder builder(ResourceType resourceType, String instanceId) {
		return new EmailTemplateImpl.Builder(resourceType, instanceId);
	}

	@Override
	public I18nText getSubject() {
		return subject;
	}

	@Override
	public I18nText getBody() {
		return body;
	}

	@Override
	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	public static class Builder extends JavaResource.Builder {

		private final I18nText.Builder	subject				= new I18nText.Builder();
		private final I18nText.Builder	body				= new I18nText.Builder();
		/**
		 * BaseEmailServiceImpl falls back to this default when the send input has no sender.
		 * Setting null here leaves the template with no address.
		 */
		private String					fromEmailAddress	= "no-reply <no-reply@mailer.example>";

		private Builder(ResourceType resourceType, String instanceId) {
			super(resourceType, instanceId);
		}

		public Builder setSubject(String subject) {
			this.subject.setText(subject);
			return this;
		}

		public Builder setSubject(Language language, String subject) {
			this.subject.setText(language, subject);
			return this;
		}

		/**
		 * bodyFile is a classpath path, and the file's content, not the path, becomes the body
		 * text.
		 */
		public Builder setBodyFile(String bodyFile) {
			return setBody(IoUtils.fileContentFromClassPath(bodyFile));
		}

		public Builder setBodyFile(Language language, String bodyFile) {
			return setBody(language, IoUtils.fileContentFromClassPath(bodyFile));
		}

		public Builder setBody(Language language, String body) {
			this.body.setText(language, body);
			return this;
		}

		public Builder setBody(String body) {
			this.body.setText(body);
			return this;
		}

		public Builder setFromEmailAddress(String fromEmailAddress) {
			this.fromEmailAddress = fromEmailAddress;
			return this;
		}

		@Override
		public EmailTemplate build() {
			return new EmailTemplateImpl(this);
		}

	}

}
