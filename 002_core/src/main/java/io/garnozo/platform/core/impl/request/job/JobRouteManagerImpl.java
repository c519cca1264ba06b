/*
 * Gives the default JobRouteManager its repositories: those from an optional supplier, followed by
 * one ValueRepository holding the routes declared in JobRoutes. The list is assembled inside a
 * SupplyOnce, so neither the supplier nor JobRoutes.ALL is read until getRepositories is called,
 * and the result is wrapped unmodifiable.
 */
package io.garnozo.platform.core.impl.request.job;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.job.JobRoute;
import io.garnozo.platform.core.request.job.JobRouteManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

/**
 * Serves {@link JobRoute}s from the supplied repositories and the local routes.
 */
@ResourceManagerBinding(service = "default", value = JobRouteManager.class)
public class JobRouteManagerImpl
        implements JobRouteManager, MultiRepositoryResourceManager<JobRoute> {

    private final SupplyOnce<Collection<ResourceRepository<JobRoute>>> repositories;

    public JobRouteManagerImpl() {
        this(null);
    }

    protected JobRouteManagerImpl(final Supplier<Collection<ResourceRepository<JobRoute>>> supplier) {
        // Order matters: supplied repositories come first and the local JobRoutes repository is
        // appended last. Reading JobRoutes.ALL initialises the JobRoutes interface, so all four
        // routes are added before makeImmutableAndGet runs.
        this.repositories = SupplyOnce.withSupplier(() -> Optional2
                .ofNullSafe(new ArrayList<ResourceRepository<JobRoute>>())

                // Add all supplied repositories
                .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))

                .accept(l -> l.add(ValueRepository.of(JobRoutes.ALL.makeImmutableAndGet())))

                // Ensures that no further modifications can be made.
                .map(Collections::unmodifiableList)
                .get()
        );
    }

    @Override
    public Collection<ResourceRepository<JobRoute>> getRepositories() {
        return repositories.get();
    }

}
