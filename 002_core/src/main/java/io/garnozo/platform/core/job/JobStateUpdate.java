/*
 * Records that a job has just run by stamping its existing state record with the current time and
 * saving it. The job param resolves from an id through JobManager, and doValidate rejects a
 * missing job. doProcess fetches the state by job id and fails with a message when none exists, so
 * JobStateGetOrCreate has to create the record beforehand.
 */
package io.garnozo.platform.core.job;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.impl.job.JobStatePersistable;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

public interface JobStateUpdate {

    class In extends AbstractBuildable implements Input<Out> {

        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }

        private static final ParamConfig<Job> PC_JOB_BY_ID = new ParamConfig.Builder<Job>()
                .setTypeClass(Job.class)
                .setParser((rc, o) -> JobManager.get(rc).getJobById(rc, Strings.valueOrNull(o)))
                .build();

        public final ResourceParam<Job> job = new ResourceParam<>(this, PC_JOB_BY_ID);
    }

    class Out {

        private Out(final JobState jobState) {
            this.jobState = jobState;
        }

        private final JobState jobState;

        public JobState getJobState() {
            return jobState;
        }

    }

    @HandlerBinding(In.class)
    class Handler implements SimpleHandler<In, Out> {

        @Override
        public void doValidate(final RequestContext rc, final In in, final Output.Buildable<Out> out) {

            if (Utils.isNullOrEmpty(in.job.get())) {
                out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "job");
            }

        }

        @Override
        public void doProcess(final RequestContext rc, final In in, final Output.Buildable<Out> out) {

            final Job job = in.job.get();

            // The cast expects the manager to return JobStatePersistable, the type that has the
            // setters; any other JobState implementation throws ClassCastException here.
            final JobStatePersistable jobState = (JobStatePersistable) JobStateManager.get(rc).findOne(rc,
                    SimpleQueryFilter.equal(JobState.FIELDS.jobId(), job.getId()));
            // Unlike JobStateGetOrCreate, this never creates state; the message carries the id,
            // for example "No job state found for job with id: 42".
            if (Utils.isNullOrEmpty(jobState)) {
                out.addFailureResponseCode(rc, in,
                        String.format("No job state found for job with id: %s", job.getId()));
                return;
            }
            // Sets wall-clock epoch milliseconds on the fetched object before saving, so the
            // in-memory record changes even when the save then returns null.
            jobState.setLastRun(System.currentTimeMillis());
            final JobState newJobState = PersistenceService.saveIt(rc, jobState);
            // A null result from saveIt (a version clash) means nothing was stored.
            if (newJobState == null) {
                out.addFailureResponseCode(rc, in);
                return;
            }

            // The body holds the object returned by saveIt, not the fetched one.
            out.body.set(new Out(newJobState));
            out.addSuccessResponseCode(rc, in);
        }
    }

}
