/*
 * Service that evaluates a list of policies against one parameter value, using the supplied policy
 * and statement managers, and returns the result policy with metrics.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

import java.util.List;

public interface PolicyService extends Service {

	public static ServiceType<PolicyService> BINDING_TYPE = ServiceType.of(PolicyService.class);

	/**
	 * Resolves the service bound under BINDING_TYPE for this request through Services.
	 */
	public static PolicyService get(RequestContext rc) {
		return Services.get(rc, BINDING_TYPE);
	}

	/**
	 * The shared PS and PP bounds force the policy manager and the statement manager to agree on
	 * statement and parameter types at compile time.
	 */
	public <P extends Policy, PS extends PolicyStatement<PP>, PP extends PolicyParam> PolicyEvaluationResult<P> evaluatePolicies(
	        RequestContext rc,
	        List<P> policies,
	        PP policyParam,
	        PolicyManager<P, PS, PP> policyManager,
	        PolicyStatementManager<PS, PP> psMgr,
	        boolean debug);

}
