package io.garnozo.platform.core.job;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

/**
 * Resource manager for JobState records, resolved per request through ResourceManagers.
 */
public interface JobStateManager extends ResourceManager<JobState> {

    BindingType<JobStateManager> BINDING = BindingType.of(JobStateManager.class);

    static JobStateManager get(final RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    @Override
    default JobState.Fields<JobState> getFields() {
        return JobState.FIELDS;
    }

}
