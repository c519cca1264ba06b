/*
 * Parameter object checked against authorization policy statements: who is acting, what action, on
 * which resource. Fields exposes authentication and action as query fields; resource has none.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

public interface AuthorizationPolicyParam extends PolicyParam {
	public static class Fields {
		private Fields() {
		}

		/**
		 * Matches on authentication with EQUAL or ANY only. The value function tolerates a null
		 * parameter and yields null.
		 */
		public final QueryField<AuthorizationPolicyParam> AUTHENTICATION = new QueryFieldBuilder<AuthorizationPolicyParam>()
			.setName("authentication")
			.setQueryableClass(AuthorizationPolicyParam.class)
			.setSupportedOps(FilterOps.EQUAL, FilterOps.ANY)
			.setValueFunction((c, q) -> q != null ? q.getAuthentication() : null)
			.build();

		/**
		 * Action also allows NONE, which authentication does not. Any op outside the listed ones
		 * is not declared for this field.
		 */
		public final QueryField<AuthorizationPolicyParam> ACTION = new QueryFieldBuilder<AuthorizationPolicyParam>()
			.setName("action")
			.setQueryableClass(AuthorizationPolicyParam.class)
			.setSupportedOps(FilterOps.EQUAL, FilterOps.NONE, FilterOps.ANY)
			.setValueFunction((c, q) -> q != null ? q.getAction() : null)
			.build();
	}

	public static Fields FIELDS = new Fields();

	public Authentication getAuthentication();

	public Action getAction();

	public Resource getResource();
}
