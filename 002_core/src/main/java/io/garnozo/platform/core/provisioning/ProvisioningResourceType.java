/*
 * Queryable type of provisioning resource, identified by slug, with no fields beyond those of
 * ResourceWithSlug.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.query.Queryable;
import io.garnozo.platform.core.resource.template.ResourceWithSlug;

public interface ProvisioningResourceType 
    extends Queryable, ResourceWithSlug
{
    /**
     * Singleton field set shared by all users of this type.
     */
    Fields.I FIELDS = new Fields.I();

    interface Fields<Q extends ProvisioningResourceType>
        extends ResourceWithSlug.Fields<Q>
    {
        class I implements Fields<ProvisioningResourceType>
        {
            private I() { }
        }
    }
}
