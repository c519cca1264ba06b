/*
 * Request and handler that run one job a single time after a delay. The input holds a job, looked
 * up by id through JobManager, and a delay in milliseconds. Validation rejects a missing job or a
 * negative delay. Processing builds a JobRunner and queues it once on the shared job server's
 * executor. The empty Out means a successful response carries no body.
 */
package io.garnozo.platform.web.job;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.LongParam;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.job.Job;
import io.garnozo.platform.core.job.JobManager;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

public interface JobScheduleOnce {

    class In extends AbstractBuildable implements Input<Out> {

        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        /**
         * The parser turns the raw value into a string, or null, and looks the job up by that id.
         */
        private static final ParamConfig<Job> PC_JOB_BY_ID = new ParamConfig.Builder<Job>()
                .setTypeClass(Job.class)
                .setParser((rc, o) -> JobManager.get(rc).getJobById(rc, Strings.valueOrNull(o)))
                .build();

        public ResourceParam<Job> job = new ResourceParam<Job>(this, PC_JOB_BY_ID);

        public LongParam delayMs = new LongParam(this);

        @Override
        public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }
    }

    interface Out {

    }


    @HandlerBinding(In.class)
    class Handler implements SimpleHandler<In, Out> {

        @Override
        public void doValidate(RequestContext rc, In in, Output.Buildable<Out> out) {

            if (Utils.isNullOrEmpty(in.job.get())) {
                out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "job");
            }

            // A delay of 0 passes, and the job then runs as soon as the executor's single thread
            // is free.
            if (in.delayMs.get() < 0) {
                out.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "delayms");
            }
        }

        @Override
        public void doProcess(RequestContext rc, In in, Output.Buildable<Out> out) {

            // The route, action and request data are resolved now, when the job is scheduled, not
            // when the delay runs out.
            JobRunner jobRunner = new JobRunner(rc, in.job.get());
            JobServerImpl.get().scheduleJob(jobRunner, in.delayMs.get());

            out.addSuccessResponseCode(rc, in);
        }
    }
}
