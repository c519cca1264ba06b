/*
 * Read-only counts of evaluated and failed policies plus total evaluation milliseconds.
 */
package io.garnozo.platform.core.policy;

public interface PolicyEvaluationMetrics {

	public int getEvaluatedPolicyCount();

	public int getFailedPolicyCount();

	public long getTotalEvaluationTimeMillis();
}
