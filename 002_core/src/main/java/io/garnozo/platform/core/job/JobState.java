/*
 * Describes the stored run state of one job: its job id and last run time. It also exposes a jobId
 * query field so that managers can filter state records by job.
 */
package io.garnozo.platform.core.job;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

public interface JobState extends Resource {

    JobState.Fields.I FIELDS = new JobState.Fields.I();

    String jobId();

    Long lastRun();

    interface Fields<Q extends JobState> extends Resource.Fields<Q> {

        default QueryField<Q> jobId() {
            return field(JobState.FIELDS.JOB_ID);
        }

        class I implements JobState.Fields<JobState> {
            private I() {}

            /**
             * Only equality filtering is allowed on jobId, and the value is read through the jobId
             * accessor of each record.
             */
            private final QueryField<JobState> JOB_ID = new QueryFieldBuilder<JobState>().setName("jobId")
                    .setQueryableClass(JobState.class).setSupportedOps(FilterOps.EQUAL)
                    .setValueFunction((c, q) -> q.jobId()).build();
        }
    }
}
