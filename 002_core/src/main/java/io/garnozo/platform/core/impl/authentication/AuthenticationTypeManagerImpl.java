/*
 * Exposes the fixed set of authentication types as a resource manager bound under the "default"
 * service. Its only repository is a value repository built from the types collected in
 * AuthenticationTypes.ALL.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.AuthenticationType;
import io.garnozo.platform.core.authentication.AuthenticationTypeManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = AuthenticationTypeManager.class)
public class AuthenticationTypeManagerImpl implements AuthenticationTypeManager, MultiRepositoryResourceManager<AuthenticationType>
{
	private final SupplyOnce<Collection<ResourceRepository<AuthenticationType>>> repositories;

	public AuthenticationTypeManagerImpl()
	{
		// The list is built inside a supplier handed to SupplyOnce, so ALL is read and made
		// immutable when the repositories are first requested rather than when this manager is
		// constructed.
		repositories = SupplyOnce.withSupplier(() -> List.of(ValueRepository.of(AuthenticationTypes.ALL.makeImmutableAndGet())));
	}

	@Override
	public Collection<ResourceRepository<AuthenticationType>> getRepositories()
	{
		return repositories.get();
	}
}
