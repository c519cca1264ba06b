/*
 * Pairs an evaluation's result policy, typed as the caller's subtype, with its metrics.
 */
package io.garnozo.platform.core.policy;

public interface PolicyEvaluationResult<P extends Policy> {

	public PolicyEvaluationMetrics getPolicyEvaluationMetrics();

	public P getResultPolicy();

}
