/*
 * Records each sent email as a versioned map, keyed by the Columns constants and bound under the
 * name email_message. The handler creates it through the package-private constructor from a send
 * input and its outcome. The public constructors build empty or preloaded instances. Each getter
 * reads its column back and casts it to the declared type.
 */
package io.garnozo.platform.core.impl.notification.email;

import io.garnozo.platform.core.environment.EnvironmentManager;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.notification.email.EmailMessage;
import io.garnozo.platform.core.notification.email.EmailSend;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;

import java.util.Collection;
import java.util.Map;

@PersistableBinding(name = "email_message", type = EmailMessagePersistable.class)
public class EmailMessagePersistable extends VersionedMapPersistable implements EmailMessage {

	/**
	 * Each constant is a key passed to put and get, so the getters depend on these exact
	 * constants.
	 */
	private enum Columns implements VersionedMapPersistable.Column {

		referenceId,
		emailTemplateId,
		sentSuccess,
		toEmailAddresses,
		arguments

	}

	public EmailMessagePersistable() {}

	public EmailMessagePersistable(String id, int version, Map<String, Object> initialData) {
		super(id, version, initialData);
	}

	EmailMessagePersistable(EmailSend.In in, boolean sentSuccess) {
		put(Columns.referenceId, in.getReferenceId());
		// Only the template's resource id is stored, not the template; getEmailTemplateId reads it
		// back as a String.
		putResourceId(Columns.emailTemplateId, in.getEmailTemplate());
		put(Columns.sentSuccess, sentSuccess);
		put(Columns.toEmailAddresses, in.getToEmailAddresses());
		// Template arguments are only kept in test environments
		if (EnvironmentManager.currentEnvironment(SimpleRequestContext.NC).isTest()) {
			put(Columns.arguments, in.getArguments());
		}
	}

	@Override
	public boolean isSentSuccess() {
		return getBoolean(Columns.sentSuccess);
	}

	@Override
	public Collection<String> getToEmailAddresses() {
		return (Collection<String>) get(Columns.toEmailAddresses);
	}

	@Override
	public String getReferenceId() {
		return (String) get(Columns.referenceId);
	}

	@Override
	public String getEmailTemplateId() {
		return (String) get(Columns.emailTemplateId);
	}

	@Override
	public ResourceExternal getArguments() {
		// Records written outside a test environment have no arguments entry, because the
		// constructor skips it there.
		return (ResourceExternal) get(Columns.arguments);
	}

}
