/*
 * Declares the built-in jobs as interface constants, each added to ALL in declaration order.
 * JobManagerImpl exposes ALL as its built-in repository.
 */
package io.garnozo.platform.core.impl.job;

import io.garnozo.platform.core.impl.request.job.JobRoutes;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.job.Job;
import io.garnozo.platform.core.job.JobManager;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

import java.util.concurrent.TimeUnit;

public interface Jobs {
    ResourceType RT = ResourceTypes.JOBS;

    ListCollector<Job> ALL = new ListCollector<>();

    /**
     * Runs the local-authentications cleanup route every 30 minutes, which is 1,800,000 ms. It is
     * enabled explicitly, so configuration is not read for its enabled flag.
     */
    Job LOCAL_SESSION_CLEANER = ALL.add(
       JobImpl.builder(RT, "1")
           .setJobRequestMapping(JobRoutes.LOCAL_AUTHENTICATIONS_CLEANUP)
           .setEnabled(true)
           .setScheduledFixedRateMillis(TimeUnit.MINUTES.toMillis(30L))
           .setExecutionMode(JobManager.ExecutionMode.GLOBAL_RECURRING.name())
           .build()
    );

    /**
     * Sets no fixed rate, so getScheduledFixedRateMillis returns null. Its initial delay is one
     * minute, which is 60,000 ms.
     */
    Job DB_MIGRATION_RUNNER = ALL.add(
        JobImpl.builder(RT, "2")
            .setJobRequestMapping(JobRoutes.DB_MIGRATION_RUN)
            .setExecutionMode(JobManager.ExecutionMode.GLOBAL_RECURRING.name())
            .setInitialDelayMillis(TimeUnit.MINUTES.toMillis(1))
            .setEnabled(true)
            .build()
    );
}
