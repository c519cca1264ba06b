/*
 * Serves authentication provider types from a repository list that contains one in-memory
 * repository built from all six AuthenticationProviderTypes.Enum constants.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.AuthenticationProviderType;
import io.garnozo.platform.core.authentication.AuthenticationProviderTypeManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = AuthenticationProviderTypeManager.class)
public class AuthenticationProviderTypeManagerImpl
        implements AuthenticationProviderTypeManager, MultiRepositoryResourceManager<AuthenticationProviderType> {

    /**
     * The list is built inside the SupplyOnce supplier, and List.of makes it unmodifiable.
     * ValueRepository.of receives the array from values(), which is a fresh copy on each call.
     */
    private final SupplyOnce<Collection<ResourceRepository<AuthenticationProviderType>>> repositories = SupplyOnce.withSupplier(
            () -> List.of(ValueRepository.of(AuthenticationProviderTypes.Enum.values())));

    @Override
    public Collection<ResourceRepository<AuthenticationProviderType>> getRepositories() {
        return repositories.get();
    }
}
