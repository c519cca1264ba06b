/*
 * Base type for resources managed by provisioning, with a singleton field set that adds nothing to
 * Resource's fields.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.resource.Resource;

public interface ProvisioningResource
    extends Resource
{
    static Fields.I FIELDS = new Fields.I();

    interface Fields<Q extends ProvisioningResource> extends Resource.Fields<Q>
    {
        class I implements Fields<ProvisioningResource>
        {
            private I() { }
        }
    }
}
