/*
 * Gives request-scoped access to stored jobs. get finds the manager in the RequestContext by its
 * binding, and the default queries filter on the shared Job.FIELDS. The abstract methods turn a
 * job into the request data, authentication data and route needed to run it.
 */
package io.garnozo.platform.core.job;

import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestData;
import io.garnozo.platform.core.request.job.JobRoute;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

import java.util.Collection;

public interface JobManager extends ResourceManager<Job> {

    BindingType<JobManager> BINDING = BindingType.of(JobManager.class);

    static JobManager get(final RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    /**
     * Keeps only jobs whose enabled field equals true.
     */
    default Collection<Job> getActiveJobs(final RequestContext rc) {
        return getAll(rc, SimpleQueryFilter.equal(Job.FIELDS.enabled(), true));
    }

    default Job getJobById(final RequestContext rc, final String id) {
        return findOne(rc, SimpleQueryFilter.equal(Job.FIELDS.id(), id));
    }

    RequestData getRequestData(final RequestContext rc, final Job job);

    AuthenticationData getAuthenticationData(final RequestContext rc, final Job job);

    JobRoute getRequestMapping(final RequestContext rc, final Job job);

    /**
     * Enum.valueOf throws IllegalArgumentException when the string matches no constant (for
     * example "global_recurring" in lower case), and NullPointerException when it is null.
     */
    default ExecutionMode getExecutionMode(final Job job) {
        return ExecutionMode.valueOf(job.getExecutionMode());
    }

    /**
     * Uses the same parse, so an unknown mode throws instead of giving false.
     */
    default Boolean hasExecutionMode(final Job job, final ExecutionMode mode) {
        return ExecutionMode.valueOf(job.getExecutionMode()) == mode;
    }

    @Override
    default Job.Fields<Job> getFields() {
        return Job.FIELDS;
    }

    enum ExecutionMode {
        GLOBAL_RECURRING, SINGLE_NODE_RECURRING
    }

}
