/*
 * Serves tenants from one in-memory repository over the Tenants.Enum constants. The repository is
 * created on the first getRepositories call and reused afterwards.
 */
package io.garnozo.platform.core.impl.environment;

import io.garnozo.platform.core.environment.Tenant;
import io.garnozo.platform.core.environment.TenantManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = TenantManager.class)
public class TenantManagerImpl implements TenantManager, MultiRepositoryResourceManager<Tenant> {

    /**
     * Kept per instance in SupplyOnce, so each manager builds its repository list only once.
     */
    private final SupplyOnce<Collection<ResourceRepository<Tenant>>> repositories = SupplyOnce.withSupplier(() -> List.of(
        ValueRepository.of(Tenants.Enum.values())
    ));

    @Override
    public Collection<ResourceRepository<Tenant>> getRepositories() {
        return this.repositories.get();
    }

}
