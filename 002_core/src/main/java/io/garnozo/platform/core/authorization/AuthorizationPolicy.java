/*
 * Authorization policy type, with its query fields and a parameter config that turns a raw id
 * value into a stored policy.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.policy.Policy;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.util.Optional2;

public interface AuthorizationPolicy extends Policy {
	public static interface Fields<Q extends AuthorizationPolicy> extends Policy.Fields<Q> {
		public static class I implements Fields<AuthorizationPolicy> {
			private I() {
			}
		}
	}

	public static Fields.I FIELDS = new Fields.I();

	/**
	 * Parses a raw value by asking the request's AuthorizationPolicyManager for the one policy
	 * whose id equals it. With no manager bound, no lookup runs.
	 */
	public static ParamConfig<AuthorizationPolicy> PARAM_CONFIG_BY_ID = new ParamConfig.Builder<AuthorizationPolicy>()
		.setTypeClass(AuthorizationPolicy.class)
		.setParser((c, o) -> Optional2.ofNullSafe(AuthorizationPolicyManager.get(c))
			.mapFirstNonNull(m -> m.findOne(c, FilterOps.EQUAL.queryFilter(FIELDS.id(), o)))
			.get())
		.build();

}
