/*
 * Registers the manager for sent-email records with the resource framework. It is backed by a
 * single repository, the persistence repository for EmailMessagePersistable.
 */
package io.garnozo.platform.core.impl.notification.email;

import io.garnozo.platform.core.notification.email.EmailMessage;
import io.garnozo.platform.core.notification.email.EmailMessageManager;
import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(EmailMessageManager.class)
public class EmailMessageManagerImpl implements EmailMessageManager, MultiRepositoryResourceManager<EmailMessage> {

	/**
	 * Through SupplyOnce, the repository lookup is deferred until getRepositories is called.
	 * List.of wraps the cast result in an immutable one-element list.
	 */
	private final SupplyOnce<Collection<ResourceRepository<EmailMessage>>> repositories =
			SupplyOnce.withSupplier(() -> List.of((ResourceRepository) Utils.castOrNull(PersistenceRepository.of(EmailMessagePersistable.class),
					ResourceRepository.class)));

	@Override
	public Collection<ResourceRepository<EmailMessage>> getRepositories() {
		return repositories.get();
	}

}
