/*
 * Manager for stored pull statuses, obtained per request, whose query fields are those of
 * ResourcePullStatus. getResourcePullStatus finds the status for an activation by matching the
 * activation's id against the activationId field.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.Optional2;

public interface ResourcePullStatusManager
    extends ResourceManager<ResourcePullStatus>
{
    BindingType<ResourcePullStatusManager> BINDING =
        BindingType.of(ResourcePullStatusManager.class);
    
    static ResourcePullStatusManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING);
    }

    @Override
    default ResourcePullStatus.Fields<ResourcePullStatus> getFields()
    {
        return ResourcePullStatus.FIELDS;
    }

    /**
     * Wraps the activation in Optional2 and maps it to findOne with the filter activationId equal
     * to activation.getId(). For an activation whose id is "act-1", the query asks for the single
     * status whose activationId equals "act-1".
     */
    default ResourcePullStatus getResourcePullStatus(RequestContext rc, Activation activation)
    {
        return Optional2.ofNullSafe(activation)
            .map(a -> findOne(rc, SimpleQueryFilter.equal(ResourcePullStatus.FIELDS.activationId(), a.getId())))
            .get();
    }
}
