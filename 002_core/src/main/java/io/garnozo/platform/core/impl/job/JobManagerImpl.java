/*
 * Default JobManager that serves jobs from a list of resource repositories and reads a job's extra
 * data. Repositories from an optional subclass supplier come first, followed by a ValueRepository
 * over Jobs.ALL, and the list is wrapped unmodifiable. Request data and authentication data are
 * reached through JobImpl's package-private getters. A job's route is looked up by its stored id
 * through the request's JobRouteManager.
 */
package io.garnozo.platform.core.impl.job;

import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.job.Job;
import io.garnozo.platform.core.job.JobManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestData;
import io.garnozo.platform.core.request.job.JobRoute;
import io.garnozo.platform.core.request.job.JobRouteManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = JobManager.class)
public class JobManagerImpl implements JobManager, MultiRepositoryResourceManager<Job> {

    /**
     * Holds the lambda-built repository list that getRepositories returns.
     */
    private final SupplyOnce<Collection<ResourceRepository<Job>>> repositories;

    public JobManagerImpl() {
        this(null);
    }

    /**
     * Supplier repositories come before the built-in one, so one extra repository gives the list
     * [extra, built-in]. The default constructor passes null, which leaves only the built-in
     * repository.
     */
    protected JobManagerImpl(Supplier<Collection<ResourceRepository<Job>>> supplier) {
        repositories = SupplyOnce.withSupplier(() ->
            Optional2.ofNullSafe(new ArrayList<ResourceRepository<Job>>())
                .accept(l -> {
                    // the default constructor supplies no extra repositories
                    if (supplier != null) {
                        l.addAll(supplier.get());
                    }
                })
                .accept(l->l.add(ValueRepository.of(Jobs.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList)
                .get()
        );
    }

    @Override
    public Collection<ResourceRepository<Job>> getRepositories() {
        return repositories.get();
    }

    @Override
    public RequestData getRequestData(RequestContext rc, Job job) {
        // Only JobImpl holds request data, so the job goes through a cast to JobImpl before its
        // package-private getter is read.
        return Optional2.ofNullSafeCast(job, JobImpl.class)
            .map(JobImpl::getRequestData)
            .get();
    }

    @Override
    public AuthenticationData getAuthenticationData(RequestContext rc, Job job) {
        // Follows the same cast-and-read path as getRequestData, this time for the stored
        // authentication data.
        return Optional2.ofNullSafeCast(job, JobImpl.class)
            .map(JobImpl::getAuthenticationData)
            .get();
    }

    @Override
    public JobRoute getRequestMapping(RequestContext rc, Job job) {
        // The job holds only the route id set by the builder's setJobRequestMapping. The route
        // object is fetched here through the JobRouteManager bound to the request context.
        return JobRouteManager.get(rc).getResource(rc, job.getJobRequestMappingId());
    }
}
