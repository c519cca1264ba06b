/*
 * Exposes the fixed Environments constants as the environment repository and resolves the current
 * environment from the configured name. To find an environment's database servers, it takes the
 * environment's server ids and queries DatabaseServerManager with an id IN filter. The two
 * catalogs are therefore linked only through ids.
 */
package io.garnozo.platform.core.impl.environment;

import io.garnozo.platform.core.environment.DatabaseServer;
import io.garnozo.platform.core.environment.DatabaseServerManager;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.environment.EnvironmentManager;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = EnvironmentManager.class)
public class EnvironmentManagerImpl
        implements
        EnvironmentManager,
        MultiRepositoryResourceManager<Environment> {

    private static final EnvironmentManagerImpl SINGLETON = new EnvironmentManagerImpl();
    /**
     * Built on the first getRepositories call and reused for the life of the singleton.
     */
    private final SupplyOnce<Collection<ResourceRepository<Environment>>> repositories = SupplyOnce.withSupplier(() -> List.of(
        ValueRepository.of(Environments.Enum.values())
    ));

    @Override
    public Collection<ResourceRepository<Environment>> getRepositories() { return repositories.get(); }

    private EnvironmentManagerImpl() { }

    public static EnvironmentManagerImpl get() { return SINGLETON; }

    @Override
    public Environment getCurrentEnvironment(RequestContext rc) {
        // Looks the environment up by the name from RynsConfiguration. Environments.Enum.getName
        // returns the constant name, for example "PROD".
        return getEnvironmentByName(rc, RynsConfiguration.get().getEnvironmentName());
    }

    @Override
    public Collection<DatabaseServer> getDatabaseServers(RequestContext rc, Environment environment) {
        // For example, PROD maps to the list holding DEFAULT_DB's id. The IN filter on
        // DatabaseServer id then returns the DEFAULT_DB server from DatabaseServerManager.
        return Optional2.ofNullSafeCast(environment, Environments.Enum.class)
            .map(Environments.Enum::getDatabaseServerIds)
            .map(ids -> DatabaseServerManager.get(rc).getAll(rc, SimpleQueryFilter.queryFilter(DatabaseServer.FIELDS.id(), FilterOps.IN, ids)))
            .get();
    }

}
