package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

/**
 * Manager for stored ResourceMapping records, obtained per request through its binding type;
 * getMapping resolves the mapping for one provisioning resource under one activation.
 */
public interface ResourceMappingManager
    extends ResourceManager<ResourceMapping>
{
    BindingType<ResourceMappingManager> BINDING_TYPE = BindingType.of(ResourceMappingManager.class);

    /**
     * Delegates to ResourceManagers with BINDING_TYPE, so the result is whichever implementation
     * is bound for this request context.
     */
    static ResourceMappingManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    ResourceMapping getMapping(RequestContext rc, ProvisioningResource resource, Activation activation);
}
