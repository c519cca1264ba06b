/*
 * Resource manager for database servers, fetched from a request context by its binding type, which
 * also lists the tenants that belong to a given server.
 */
package io.garnozo.platform.core.environment;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

import java.util.Collection;

public interface DatabaseServerManager extends ResourceManager<DatabaseServer> {
    BindingType<DatabaseServerManager> BINDING_TYPE = BindingType.of(DatabaseServerManager.class);

    static DatabaseServerManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    /**
     * Together with EnvironmentManager.getDatabaseServers this forms the lookup chain from
     * environment to server to tenant.
     */
    Collection<Tenant> getAllTenants(RequestContext rc, DatabaseServer databaseServer);
}
