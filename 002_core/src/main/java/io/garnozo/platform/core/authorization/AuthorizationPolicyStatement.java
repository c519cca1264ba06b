/*
 * Statement inside an authorization policy, evaluated against AuthorizationPolicyParam. It offers
 * a parameter config that looks up a stored statement by id.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.policy.PolicyStatement;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

public interface AuthorizationPolicyStatement extends PolicyStatement<AuthorizationPolicyParam> {
	public static interface Fields<Q extends AuthorizationPolicyStatement> extends Resource.Fields<Q> {
		public static class I implements Fields<AuthorizationPolicyStatement> {
			private I() {
			}
		}
	}

	public static Fields.I FIELDS = new Fields.I();

	/**
	 * The parser passes the context and raw value to the id lookup below through
	 * Utils.apply2OrNull, by method reference.
	 */
	public static ParamConfig<AuthorizationPolicyStatement> PARAM_CONFIG_BY_ID = new ParamConfig.Builder<AuthorizationPolicyStatement>()
		.setTypeClass(AuthorizationPolicyStatement.class)
		.setParser((c, o) -> Utils.apply2OrNull(c, o, AuthorizationPolicyStatement::filterAuthorizationPolicyStatementById))
		.build();

	/**
	 * Asks the request's statement manager for the one statement whose id equals object. Without a
	 * manager no query runs.
	 */
	public static AuthorizationPolicyStatement filterAuthorizationPolicyStatementById(RequestContext rc, Object object) {
		return Optional2.ofNullSafe(AuthorizationPolicyStatementManager.get(rc))
			.mapFirstNonNull(m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.id(), object)))
			.get();
	}
}
