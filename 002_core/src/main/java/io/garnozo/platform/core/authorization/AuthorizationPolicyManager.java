/*
 * Manager for stored authorization policies, bound to the policy, statement and parameter types of
 * this package.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.policy.PolicyManager;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface AuthorizationPolicyManager extends
	PolicyManager<
		AuthorizationPolicy,
		AuthorizationPolicyStatement,
		AuthorizationPolicyParam> {

	public static BindingType<AuthorizationPolicyManager> BINDING_TYPE = BindingType.of(AuthorizationPolicyManager.class);

	/**
	 * Resolved per request from the managers registered in the context under BINDING_TYPE.
	 */
	public static AuthorizationPolicyManager get(RequestContext rc) {
		return ResourceManagers.get(rc, BINDING_TYPE);
	}

}
