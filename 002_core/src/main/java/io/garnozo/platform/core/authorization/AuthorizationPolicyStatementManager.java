/*
 * Manager for stored authorization policy statements, typed to AuthorizationPolicyParam.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.policy.PolicyStatementManager;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface AuthorizationPolicyStatementManager extends
	PolicyStatementManager<
		AuthorizationPolicyStatement,
		AuthorizationPolicyParam> {

	public static BindingType<AuthorizationPolicyStatementManager> BINDING_TYPE =
		BindingType.of(AuthorizationPolicyStatementManager.class);

	/**
	 * Looked up per request from the context's registered managers under BINDING_TYPE.
	 */
	public static AuthorizationPolicyStatementManager get(RequestContext rc) {
		return ResourceManagers.get(rc, AuthorizationPolicyStatementManager.BINDING_TYPE);
	}

}
