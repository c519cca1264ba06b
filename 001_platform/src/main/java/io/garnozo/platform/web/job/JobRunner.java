/*
 * Runs one configured job as a request. The constructor resolves the job's request data,
 * authentication data, route and action through JobManager and ActionManager, once per instance.
 * Each run builds a fresh JobRequestContext and passes these values to RequestProcessingService.
 * Whatever the outcome, a job request log entry is written when a logging service exists, with the
 * request id, elapsed time, job id, route id and a run number counted per instance.
 */
package io.garnozo.platform.web.job;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionManager;
import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.job.Job;
import io.garnozo.platform.core.job.JobManager;
import io.garnozo.platform.core.logging.AppRequestLog;
import io.garnozo.platform.core.logging.LogField;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.logging.LoggingService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestData;
import io.garnozo.platform.core.request.RequestProcessingService;
import io.garnozo.platform.core.request.job.JobRoute;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.StopWatch;

import java.util.concurrent.atomic.AtomicInteger;

class JobRunner implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(JobRunner.class);

    /**
     * The orders fix where these fields appear in the job request log, from request id first to
     * run iteration last.
     */
    private static final LogField REQUEST_ID = LogField.withOrder(0.1);
    private static final LogField REQUEST_PROCESSING_TIME = LogField.withOrder(0.2);
    private static final LogField JOB_ID = LogField.withOrder(0.3);
    private static final LogField JOB_REQ_MAPPING = LogField.withOrder(0.4);
    private static final LogField RUN_ITERATION = LogField.withOrder(0.5);

    private final Job job;
    private final RequestData requestData;
    private final AuthenticationData authenticationData;
    private final JobRoute requestMapping;
    private final Action action;
    private final AtomicInteger runIteration;

    JobRunner(RequestContext rc, Job job) {
        this.job = job;

        this.requestData = JobManager.get(rc).getRequestData(rc, job);
        this.authenticationData = JobManager.get(rc).getAuthenticationData(rc, job);
        this.requestMapping = JobManager.get(rc).getRequestMapping(rc, job);
        // The action is found by the id the route names, so requestMapping must be resolved first.
        this.action = ActionManager.get(rc).getResource(rc, requestMapping.getActionId());

        this.runIteration = new AtomicInteger();
    }

    @Override
    public void run() {
        // The counter is atomic because a fixed-rate schedule reruns this same instance; the first
        // run gets 1.
        int runIteration = this.runIteration.addAndGet(1);

        JobRequestContext rc = new JobRequestContext(action);

        final StopWatch requestTimer = StopWatch.startNew();

        // The context is closed before the catch and finally blocks run, and those blocks still
        // use rc for logging.
        try (JobRequestContext context = rc) {

            RequestProcessingService.get(rc).processRequest(rc, requestMapping, authenticationData, requestData,
                    false);

        } catch (Throwable t) {

            // Any Throwable is caught and logged here, so a failing run does not stop later runs
            // of a fixed-rate schedule.
            LOGGER.error(rc, t);

        } finally {

            // The log entry is written only when LoggingService.get returns a service, after
            // processing has finished or failed.
            Optional2.ofNullSafe(LoggingService.get(rc)).accept(l -> {
                AppRequestLog log = AppRequestLog.getOrAdd(rc);
                log.set(REQUEST_ID, rc.getRequestId());
                log.set(REQUEST_PROCESSING_TIME, requestTimer.stop());

                log.set(JOB_ID, Resource.idOrNull(job));
                log.set(JOB_REQ_MAPPING, Resource.idOrNull(requestMapping));
                log.set(RUN_ITERATION, runIteration);
                l.logJobRequest(rc, log);
            });
        }
    }
}
