/*
 * Manager that creates, saves and finds provisioning resources through a provider, usually in the
 * scope of an activation. Each generic method takes a ProvisioningResourceProvider of PR and
 * returns PR, or a stream of PR. So the provider passed in fixes the resource type the caller gets
 * back. Matching comes in a single-result form and a streamed form, and getProvisioningResources
 * filters with a QueryFilter typed to that same PR.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

import java.util.stream.Stream;

public interface ProvisioningResourceProviderManager 
    extends ResourceManager<ProvisioningResourceProvider<?>>
{
    /**
     * Registration key used by get(rc).
     */
    BindingType<ProvisioningResourceProviderManager> BINDING_TYPE = BindingType.of(ProvisioningResourceProviderManager.class);

    static ProvisioningResourceProviderManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    <PR extends ProvisioningResource> PR createNewResource(RequestContext rc, ProvisioningResourceProvider<PR> provider, Activation activation, ResourceExternal ext);

    <PR extends ProvisioningResource> PR saveResource(RequestContext rc, ProvisioningResourceProvider<PR> provider, PR resource, ResourceExternal ext);

    <PR extends ProvisioningResource> PR getMatchingResource(RequestContext rc, ProvisioningResourceProvider<PR> provider, ResourceExternal ext, Activation activation);

    <PR extends ProvisioningResource> Stream<PR> getMatchingResources(RequestContext rc, ProvisioningResourceProvider<PR> provider, ResourceExternal ext, Activation activation);

    <PR extends ProvisioningResource> Stream<PR> getProvisioningResources(RequestContext rc, ProvisioningResourceProvider<PR> provider, QueryFilter<PR> filter, Activation activation);
}
