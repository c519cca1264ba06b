/*
 * Process-wide job scheduler built on one single-threaded scheduled executor, so all scheduled
 * jobs run on one thread, one at a time. start may be called only once. It schedules each active
 * global recurring job, either once or at a fixed rate, and then a SingleNodeJobRunner poller that
 * passes due single-node jobs back to scheduleJob. Other classes in the package reach the instance
 * through get.
 */
package io.garnozo.platform.web.job;

import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.job.Job;
import io.garnozo.platform.core.job.JobManager;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class JobServerImpl implements JobServer {

    private static final Logger LOGGER = Logger.getLogger(JobServerImpl.class);

    private static final JobServerImpl SINGLETON = new JobServerImpl();

    private boolean started;
    private int noOfJobs;
    /**
     * With a single thread, a long job holds back every other due job, and fixed-rate runs that
     * fall behind start late.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private JobServerImpl() {}

    static JobServerImpl get() {
        return SINGLETON;
    }

    @Override
    public void start() {

        // The flag is set before jobs are added, so the server still counts as started if addJobs
        // throws.
        if (started) {
            throw new RynsException("Job Server already started");
        }

        started = true;
        noOfJobs = addJobs();
        LOGGER.info("Job server started with %d jobs", noOfJobs);
    }

    public void scheduleJob(Runnable runnable, Long delayMs) {
        scheduledExecutorService.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public void scheduleJobAtFixedRate(Runnable runnable, Long delayMs, Long intervalMs) {
        scheduledExecutorService.scheduleAtFixedRate(runnable, delayMs, intervalMs, TimeUnit.MILLISECONDS);
    }

    private int addJobs() {

        RequestContext rc = SimpleRequestContext.nc();
        JobManager manager = JobManager.get(rc);
        List<Job> globalJobs = manager.getActiveJobs(rc).stream()
                .filter(j -> manager.hasExecutionMode(j, JobManager.ExecutionMode.GLOBAL_RECURRING))
                .collect(Collectors.toList());

        int noOfJobs = 0;
        for (Job job : globalJobs) {
            noOfJobs++;
            scheduleGlobalJob(rc, job);
        }

        SingleNodeJobRunner jobRunner = new SingleNodeJobRunner();
        // The poller's initial delay and interval both default to five minutes (300000 ms).
        Long delay = AppConfig.getLong(SINGLE_NODE_JOB_RUNNER_DELAY_MS_PROP_KEY, TimeUnit.MINUTES.toMillis(5)).get();
        Long sampleRate = AppConfig.getLong(SINGLE_NODE_JOB_RUNNER_SAMPLE_RATE_MS_PROP_KEY,
                TimeUnit.MINUTES.toMillis(5)).get();

        scheduleJobAtFixedRate(jobRunner, delay, sampleRate);
        // The count includes the poller, so two global jobs give a logged total of 3.
        noOfJobs++;
        return noOfJobs;
    }

    private void scheduleGlobalJob(RequestContext rc, Job job) {
        // A job with no initial delay of its own waits five minutes before its first run.
        long initDelayMillis = Utils.orElse(job.getInitialDelayMillis(), TimeUnit.MINUTES.toMillis(5));

        JobRunner jobRunner = new JobRunner(rc, job);
        // A null fixed rate means the job runs once. Otherwise it repeats every that many
        // milliseconds after the initial delay.
        if (job.getScheduledFixedRateMillis() == null) {
            scheduleJob(jobRunner, initDelayMillis);
        } else {
            scheduleJobAtFixedRate(jobRunner, initDelayMillis, job.getScheduledFixedRateMillis());
        }

        // Logging
        LOGGER.info(rc, "Scheduled job: %s, initDelayMillis: %s, scheduledFixedRateMillis: %d", job, initDelayMillis,
                job.getScheduledFixedRateMillis());
    }
}
