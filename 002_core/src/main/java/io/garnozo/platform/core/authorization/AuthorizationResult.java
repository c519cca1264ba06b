/*
 * Outcome a policy can produce, with allowed and denied flags and a name. It also offers a lookup
 * config accepting either an id or a name.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.policy.PolicyResult;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;

public interface AuthorizationResult extends PolicyResult, ResourceWithName {
	public boolean isAllowed();

	public boolean isDenied();

	/**
	 * Null counts as not allowed. The denied helper below likewise treats null as not denied.
	 */
	public static boolean isAccessAllowed(AuthorizationResult authorizationResult) {
		return authorizationResult != null && authorizationResult.isAllowed();
	}

	public static boolean isAccessDenied(AuthorizationResult authorizationResult) {
		return authorizationResult != null && authorizationResult.isDenied();
	}

	public static interface Fields<Q extends AuthorizationResult> extends ResourceWithName.Fields<Q> {
		public static class I implements Fields<AuthorizationResult> {
			private I() {
			}
		}
	}

	public static Fields.I FIELDS = new Fields.I();

	/**
	 * Tries an id match first and only then a name match, so a value equal to one result's id and
	 * another's name resolves to the id match.
	 */
	public static ParamConfig<AuthorizationResult> PARAM_CONFIG_BY_ID_OR_NAME = new ParamConfig.Builder<AuthorizationResult>()
		.setTypeClass(AuthorizationResult.class)
		.setParser((c, o) -> Optional2.ofNullSafe(AuthorizationResultManager.get(c))
			.mapFirstNonNull(
				m -> m.findOne(c, FilterOps.EQUAL.queryFilter(FIELDS.id(), o)),
				m -> m.findOne(c, FilterOps.EQUAL.queryFilter(FIELDS.name(), o)))
			.get())
		.build();

}
