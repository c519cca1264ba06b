/*
 * Resolves the job route resource manager for a request context through its binding key; all other
 * behaviour comes from ResourceManager defaults.
 */
package io.garnozo.platform.core.request.job;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface JobRouteManager extends ResourceManager<JobRoute>
{

    public static final BindingType<JobRouteManager> BINDING = BindingType.of(JobRouteManager.class);


    public static JobRouteManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING);
    }

}
