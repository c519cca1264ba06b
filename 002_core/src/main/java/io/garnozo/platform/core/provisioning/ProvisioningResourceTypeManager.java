/*
 * Manager contract for provisioning resource types, found per request through its binding key and
 * usable as a query provider.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.query.QueryableProvider;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ProvisioningResourceTypeManager 
    extends ResourceManager<ProvisioningResourceType>, QueryableProvider<ProvisioningResourceType>
{
    /**
     * Registration key used by get(rc).
     */
    BindingType<ProvisioningResourceTypeManager> BINDING_TYPE = BindingType.of(ProvisioningResourceTypeManager.class);

    static ProvisioningResourceTypeManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }
}
