package io.garnozo.platform.web.job;

/**
 * Job server start contract, plus the config keys for the single-node poller's initial delay and
 * interval.
 */
public interface JobServer {

    String SINGLE_NODE_JOB_RUNNER_DELAY_MS_PROP_KEY = JobServer.class.getName() + ".singleNodeJobRunnerDelayMs";
    String SINGLE_NODE_JOB_RUNNER_SAMPLE_RATE_MS_PROP_KEY = JobServer.class.getName()
            + ".singleNodeJobRunnerSampleRateMs";

    void start();
}
