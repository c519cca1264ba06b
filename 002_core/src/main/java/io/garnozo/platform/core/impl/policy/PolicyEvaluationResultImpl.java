/*
 * Carries the policy chosen by an evaluation and, when requested, a metrics snapshot. A caller
 * gets a MetricsBuilder from newBuilder before evaluating and adds counts while it runs. It then
 * passes the builder to the constructor, which freezes the counts and the elapsed time into
 * Metrics. With the shared NOOP builder or null, counts are discarded and
 * getPolicyEvaluationMetrics returns null.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.policy.Policy;
import io.garnozo.platform.core.policy.PolicyEvaluationMetrics;
import io.garnozo.platform.core.policy.PolicyEvaluationResult;
import io.garnozo.platform.core.util.StopWatch;

class PolicyEvaluationResultImpl<P extends Policy> implements PolicyEvaluationResult<P> {
    /**
     * One shared do-nothing builder; the constructor recognises it by identity.
     */
    static final MetricsBuilder NOOP = new MetricsBuilder() {
        @Override
        void addEvaluatedCount(int count) {}

        @Override
        void addFailedPolicyCount(int count) {}
    };

    private final PolicyEvaluationMetrics policyEvaluationMetrics;
    private final P resultPolicy;

    PolicyEvaluationResultImpl(P resultPolicy, MetricsBuilder metricsBuilder) {
        this.policyEvaluationMetrics = metricsBuilder != null && metricsBuilder != NOOP ? new Metrics(metricsBuilder) : null;
        this.resultPolicy = resultPolicy;
    }

    @Override
    public PolicyEvaluationMetrics getPolicyEvaluationMetrics() {
        return policyEvaluationMetrics;
    }

    @Override
    public P getResultPolicy() {
        return resultPolicy;
    }

    static class MetricsBuilder {
        private int evaluatedPolicyCount;
        private int failedPolicyCount;
        /**
         * Starts when the builder is created, so the time covers everything from newBuilder until
         * the result is constructed.
         */
        private final StopWatch stopWatch = StopWatch.startNew();

        private MetricsBuilder() {}

        static MetricsBuilder newBuilder(boolean needMetrics) {
            return needMetrics ? new MetricsBuilder() : NOOP;
        }

        /**
         * Counts accumulate: adding 3 and then 2 leaves 5.
         */
        void addEvaluatedCount(int count) {
            evaluatedPolicyCount += count;
        }

        void addFailedPolicyCount(int count) {
            failedPolicyCount += count;
        }
    }

    static class Metrics implements PolicyEvaluationMetrics {
        private final int evaluatedPolicyCount;
        private final int failedPolicyCount;
        private final long totalEvaluationTimeMillis;

        Metrics(MetricsBuilder builder) {
            this.evaluatedPolicyCount = builder.evaluatedPolicyCount;
            this.failedPolicyCount = builder.failedPolicyCount;
            // Stopping here fixes the elapsed time at the moment the result is built.
            this.totalEvaluationTimeMillis = builder.stopWatch.stop();
        }

        @Override
        public int getEvaluatedPolicyCount() {
            return evaluatedPolicyCount;
        }

        @Override
        public int getFailedPolicyCount() {
            return failedPolicyCount;
        }

        @Override
        public long getTotalEvaluationTimeMillis() {
            return totalEvaluationTimeMillis;
        }
    }
}
