/*
 * Fixed catalog of database servers. Each server's id is derived from the ENV_DB_SERVER resource
 * type, and each server carries the tenants it hosts.
 */
package io.garnozo.platform.core.impl.environment;

import io.garnozo.platform.core.environment.DatabaseServer;
import io.garnozo.platform.core.environment.Tenant;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;

import java.util.Collection;
import java.util.List;

public interface DatabaseServers {

    ResourceType RT = ResourceTypes.ENV_DB_SERVER;

    enum Enum implements DatabaseServer {
        /**
         * DEFAULT_DB hosts only the NONE tenant. List.of makes the list immutable, so callers of
         * getTenants cannot add to it.
         */
        DEFAULT_DB("1", List.of(Tenants.Enum.NONE));

        final private String id;
        final private Collection<Tenant> tenants;

        Enum(String id, Collection<Tenant> tenants) {
            this.id = RT.getResourceId(id);
            this.tenants = tenants;
        }

        @Override public String                 getId() { return id; }
        @Override public String                 getName() { return name(); }
        public Collection<Tenant>               getTenants() { return tenants; }
    }
}
