/*
 * Resource manager for tenants, obtained from a request context through its binding type, that
 * finds a tenant by its name.
 */
package io.garnozo.platform.core.environment;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface TenantManager extends ResourceManager<Tenant> {
    BindingType<TenantManager> BINDING_TYPE = BindingType.of(TenantManager.class);
    static TenantManager get(RequestContext rc){
        return ResourceManagers.get(rc, BINDING_TYPE);
    }
    default Tenant getTenant(RequestContext rc, String tenantName) {
        // Filters the name field with FilterOps.EQUAL, not the case-insensitive op that
        // EnvironmentManager.getEnvironmentByName uses; findOne supplies the single result.
        return findOne(rc, SimpleQueryFilter.queryFilter(Tenant.FIELDS.name(), FilterOps.EQUAL, tenantName));
    }

}
