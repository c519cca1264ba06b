/*
 * Periodic poller that, on each run, looks up the active single-node recurring jobs and schedules
 * each one that is due. A job is due when its stored state has no last run, or when its last run
 * is at least the fixed rate plus the grace period ago. The check runs first without a lock and
 * again under a distributed lock keyed by job id. Under the lock the last run is recorded before
 * scheduling, so a node that takes the lock afterwards sees the new time and skips the job.
 */
package io.garnozo.platform.web.job;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.job.Job;
import io.garnozo.platform.core.job.JobManager;
import io.garnozo.platform.core.job.JobState;
import io.garnozo.platform.core.job.JobStateGetOrCreate;
import io.garnozo.platform.core.job.JobStateUpdate;
import io.garnozo.platform.core.locking.DistributedLockingService;
import io.garnozo.platform.core.locking.DistributedLockingServiceException;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

// The idea being that we can have some jobs that will only run on a single node if at least that single node is up
// There will be a 1s grace period for the job to be considered stale and be run again
public class SingleNodeJobRunner implements Runnable {

    /**
     * Example: with a 60000 ms rate, a job last run 60500 ms ago is not stale, while one last run
     * 61000 ms ago is, since 61000 >= 60000 + 1000.
     */
    private static final Long SINGLE_NODE_JOB_GRACE_PERIOD_MS = 1000L;
    private static final Logger LOGGER = Logger.getLogger(SingleNodeJobRunner.class);

    SingleNodeJobRunner() {}

    @Override
    public void run() {
        tryRunSingleNodeJobs();
    }

    private void tryRunSingleNodeJobs() {
        LOGGER.info("tryRunSingleNodeJob: looking for jobs to run...");
        RequestContext rc = SimpleRequestContext.NC;
        JobManager manager = JobManager.get(rc);

        // Get the active single node jobs
        List<Job> singleNodeJobs = manager.getActiveJobs(rc).stream()
                .filter(j -> manager.hasExecutionMode(j, JobManager.ExecutionMode.SINGLE_NODE_RECURRING))
                .collect(Collectors.toList());

        // For the jobs that need to be run on this node, do so
        for (Job job : singleNodeJobs) {
            // This first check, without the lock, skips jobs that are not due without locking
            // them.
            if (shouldExecuteSingleNodeJob(rc, job)) {
                LOGGER.info("tryRunSingleNodeJob: attempting to schedule Job %s", job.getId());

                try {
                    DistributedLockingService lockingService = DistributedLockingService.get(rc);
                    Long lockId = getJobLockId(job);
                    lockingService.acquireLock(rc, lockId);
                    try {
                        // The check is repeated under the lock because another node may have
                        // updated the last run between the first check and acquiring the lock.
                        if (!shouldExecuteSingleNodeJob(rc, job)) {
                            LOGGER.info("tryRunSingleNodeJob: Job %s not stale", job.getId());
                            // The finally block still releases the lock on this continue.
                            continue;
                        }

                        // The last run is recorded while the lock is held and before the job is
                        // queued, so it marks when the job was claimed. If the update fails it
                        // throws, and the job is not scheduled.
                        updateJobLastRun(rc, job);

                        JobRunner jobRunner = new JobRunner(rc, job);
                        // The job is queued on the same single thread that runs this poller, so it
                        // starts no earlier than 500 ms from now and only after this poll returns.
                        JobServerImpl.get().scheduleJob(jobRunner, 500L);

                        LOGGER.info("tryRunSingleNodeJob: Scheduled job %s for execution", job.getId());
                    } finally {
                        lockingService.releaseLock(rc, lockId);
                    }
                } catch (DistributedLockingServiceException e) {
                    // A locking failure skips only this job; the other jobs in the list are still
                    // checked.
                    LOGGER.info("tryRunSingleNodeJob: Locking error - %s", e.getMessage(), e);
                } catch (RuntimeException e) {
                    // Any other failure also skips this job only until the next poll.
                    LOGGER.error(rc, e, "tryRunSingleNodeJob: Unable to schedule job %s", job.getId());
                }

            } else {
                LOGGER.info("tryRunSingleNodeJob: Job %s not stale", job.getId());
            }
        }
    }

    private Boolean shouldExecuteSingleNodeJob(RequestContext rc, Job job) {
        assert JobManager.get(rc)
                .hasExecutionMode(job, JobManager.ExecutionMode.SINGLE_NODE_RECURRING) : "Job is not a single node job";

        JobStateGetOrCreate.In in = new JobStateGetOrCreate.In();
        in.job.set(job);
        Output<JobStateGetOrCreate.Out> getOrCreateOutput = InputHandler.handle(rc, in);
        // A failed state lookup counts the job as not due, so it is skipped on this poll.
        if (Output.isSuccess(getOrCreateOutput)) {
            JobState jobState = getOrCreateOutput.getBody().getJobState();
            Boolean neverRun = (jobState.lastRun() == null);
            Boolean jobStale = jobStale(job, jobState);
            return neverRun || jobStale;
        } else {
            LOGGER.error(rc, "Unable to create or update job state for job");
            return false;
        }
    }

    private Long getJobLockId(Job job) {
        // The same job id gives the same name-based UUID on every node, so all nodes lock on the
        // same key: the UUID's high 64 bits passed through Math.abs.
        return Math.abs(UUID.nameUUIDFromBytes(job.getId().getBytes()).getMostSignificantBits());
    }

    private Boolean jobStale(Job job, JobState jobState) {

        Long now = System.currentTimeMillis();
        return now - jobState.lastRun() >= job.getScheduledFixedRateMillis() + SINGLE_NODE_JOB_GRACE_PERIOD_MS;
    }

    private JobState updateJobLastRun(RequestContext rc, Job job) {
        JobStateUpdate.In in = new JobStateUpdate.In();
        in.job.set(job);
        // On failure, the response code messages are joined with ", " into an unchecked
        // RynsException, which the poll loop catches and logs for this job.
        Output<JobStateUpdate.Out> out = InputHandler.handle(rc, in);
        if (Output.isSuccess(out)) {
            return out.getBody().getJobState();
        } else {
            throw new RynsException(
                    String.join(", ", out.getResponseHeader().getResponseCodes().stream()
                            .map(c -> c.getMessage())
                            .collect(Collectors.toList())));
        }
    }
}
