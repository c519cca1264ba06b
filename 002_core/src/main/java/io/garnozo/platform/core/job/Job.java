/*
 * Describes a job resource: an enabled flag, the request mapping id it runs, its rate and initial
 * delay in milliseconds, and an execution mode string that JobManager parses.
 */
package io.garnozo.platform.core.job;

import io.garnozo.platform.core.resource.template.ResourceWithEnabled;

public interface Job extends ResourceWithEnabled {

    Fields.I FIELDS = new Fields.I();

    String getJobRequestMappingId();

    Long getScheduledFixedRateMillis();

    Long getInitialDelayMillis();

    String getExecutionMode();

    interface Fields<Q extends Job> extends ResourceWithEnabled.Fields<Q> {

        class I implements Fields<Job> {
            private I() {}
        }

    }
}
