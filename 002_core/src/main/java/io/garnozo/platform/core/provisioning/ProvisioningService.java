/*
 * Service that converts provisioning resources to external resources and updates them from
 * external data, within the scope of a provisioning request. It is located per request through
 * Services using its ServiceType key. The bulk converter is a default method built on the
 * single-resource one.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface ProvisioningService 
    extends Service
{
    /**
     * Services are keyed by ServiceType, not BindingType as the managers are, so get(rc) goes
     * through Services.
     */
    ServiceType<ProvisioningService> BINDING_TYPE = ServiceType.of(ProvisioningService.class);

    /**
     * Consumes the stream once, keeping its order, and calls convertToExternalResource for each
     * element with the same rc and request; an empty stream gives an empty list.
     */
    default List<ResourceExternal> convertToExternalResources(RequestContext rc, Stream<ProvisioningResource> provisioningResources, ProvisioningRequest request)
    {
        return provisioningResources
            .map(r -> convertToExternalResource(rc, r, request))
            .collect(Collectors.toList());
    }

    ResourceExternal convertToExternalResource(RequestContext rc, ProvisioningResource pr, ProvisioningRequest request);

    void updateFromExternal(RequestContext rc, ResourceExternal external, ProvisioningResource pr, ProvisioningRequest request);

    /**
     * Marker base for service inputs; it adds nothing to Input.
     */
    interface In<Rs> extends Input<Rs>
    {
        
    }

    static ProvisioningService get(RequestContext rc)
    {
        return Services.get(rc, BINDING_TYPE);
    }
}
