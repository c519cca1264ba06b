/*
 * Serves database servers from one in-memory repository over the DatabaseServers.Enum constants,
 * built on the first getRepositories call and reused afterwards. getAllTenants returns the tenant
 * list carried by a server constant.
 */
package io.garnozo.platform.core.impl.environment;

import io.garnozo.platform.core.environment.DatabaseServer;
import io.garnozo.platform.core.environment.DatabaseServerManager;
import io.garnozo.platform.core.environment.Tenant;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = DatabaseServerManager.class)
public class DatabaseServerManagerImpl implements DatabaseServerManager, MultiRepositoryResourceManager<DatabaseServer> {

    /**
     * Held per instance in SupplyOnce, so the list and its ValueRepository are created once per
     * manager.
     */
    private final SupplyOnce<Collection<ResourceRepository<DatabaseServer>>> repositories = SupplyOnce.withSupplier(() -> List.of(
        ValueRepository.of(DatabaseServers.Enum.values())
    ));

    @Override
    public Collection<ResourceRepository<DatabaseServer>> getRepositories() {
        return this.repositories.get();
    }

    @Override
    public Collection<Tenant> getAllTenants(RequestContext rc, DatabaseServer databaseServer) {
        // Tenants live only on DatabaseServers.Enum. The cast keeps any other DatabaseServer
        // implementation from reaching getTenants.
        return Optional2.ofNullSafeCast(databaseServer, DatabaseServers.Enum.class).map(DatabaseServers.Enum::getTenants).get();
    }

}
