/*
 * Provider of one kind of provisioning resource. The type parameter PR binds a provider to the
 * resource type it produces, and ProvisioningResourceProviderManager relies on this binding. It
 * adds no fields beyond Resource.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.resource.Resource;

public interface ProvisioningResourceProvider<PR extends ProvisioningResource> extends Resource
{
    /**
     * Singleton field set, typed with a wildcard so it serves providers of any resource type.
     */
    static Fields.I FIELDS = new Fields.I();

    interface Fields<Q extends ProvisioningResourceProvider<?>> extends Resource.Fields<Q>
    {
        class I implements Fields<ProvisioningResourceProvider<?>>
        {
            private I() { }
        }
    }
}
