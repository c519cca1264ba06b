/*
 * Fixed catalog of tenants, each with an id derived from the ENV_TENANT resource type.
 */
package io.garnozo.platform.core.impl.environment;

import io.garnozo.platform.core.environment.Tenant;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;

public interface Tenants {

    ResourceType RT = ResourceTypes.ENV_TENANT;

    enum Enum implements Tenant {
        NONE("1");


        final private String id;
        final private String databaseName;

        Enum(String id) {
            this.id = RT.getResourceId(id);
            // The constructor takes no database name, so getDatabaseName returns null for every
            // constant.
            this.databaseName = null;
        }

        @Override public String getId() { return id; }
        @Override public String getDatabaseName() { return databaseName; }
        @Override public String getName() { return name(); }
    }
}
