/*
 * Returns the state record for a job, and creates and saves one when none exists. The job param is
 * parsed from an id through JobManager, and doValidate rejects a job that did not resolve.
 * doProcess then queries JobStateManager by job id, and if nothing is found it persists a fresh
 * JobStatePersistable holding only that id.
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

public interface JobStateGetOrCreate {

    class In extends AbstractBuildable implements Input<Out> {

        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }

        /**
         * Turns the raw value into a string and looks it up as a job id; whatever getJobById
         * returns becomes the param value that doValidate checks.
         */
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

            // A job that did not resolve is reported as a missing required field named job.
            if (Utils.isNullOrEmpty(in.job.get())) {
                out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "job");
            }

        }

        @Override
        public void doProcess(final RequestContext rc, final In in, final Output.Buildable<Out> out) {

            final Job job = in.job.get();

            final JobState existingJobState = JobStateManager.get(rc).findOne(rc,
                    SimpleQueryFilter.equal(JobState.FIELDS.jobId(), job.getId()));
            // An existing record is returned as it is, with no save.
            if (!Utils.isNullOrEmpty(existingJobState)) {
                out.body.set(new Out(existingJobState));
                out.addSuccessResponseCode(rc, in);
                return;
            }

            // Only the job id is set here; lastRun is set later by JobStateUpdate.
            final JobStatePersistable persistable = new JobStatePersistable();
            persistable.setJobId(job.getId());

            final JobState newJobState = PersistenceService.saveIt(rc, persistable);
            // A null from saveIt is reported as a failure, and no body is set.
            if (newJobState == null) {
                out.addFailureResponseCode(rc, in);
                return;
            }

            out.body.set(new Out(newJobState));
            out.addSuccessResponseCode(rc, in);
        }
    }

}
