/*
 * Supplies email-template repositories to the resource framework as the default
 * EmailTemplateManager. The repository list is built through SupplyOnce. Subclasses pass a
 * supplier whose repositories are copied into an unmodifiable list. The public constructor passes
 * no supplier and so serves no repositories.
 */
package io.garnozo.platform.core.impl.notification.email;

import io.garnozo.platform.core.notification.email.EmailTemplate;
import io.garnozo.platform.core.notification.email.EmailTemplateManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = EmailTemplateManager.class)
public class EmailTemplateManagerImpl implements EmailTemplateManager, MultiRepositoryResourceManager<EmailTemplate> {

	private final SupplyOnce<Collection<ResourceRepository<EmailTemplate>>> repositories;

	public EmailTemplateManagerImpl() {
		this(null);
	}

	protected EmailTemplateManagerImpl(Supplier<Collection<ResourceRepository<EmailTemplate>>> supplier) {
		// A null supplier yields an empty repository list
		this.repositories = SupplyOnce.withSupplier(
				() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<EmailTemplate>>()).accept(l -> {
					// The copy into a new list keeps later changes to the supplied collection from
					// reaching callers, and unmodifiableList stops callers from changing it.
					if (supplier != null) {
						l.addAll(supplier.get());
					}
				}).map(Collections::unmodifiableList).get());
	}

	@Override
	public Collection<ResourceRepository<EmailTemplate>> getRepositories() {
		return repositories.get();
	}

}
