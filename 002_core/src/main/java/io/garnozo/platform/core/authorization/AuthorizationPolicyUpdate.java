/*
 * Input for updating an authorization policy. It names the policy to change and carries a nested
 * statement-update input alongside the shared create/update fields.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

public interface AuthorizationPolicyUpdate {
	public static interface In extends AuthorizationPolicyCUReq {
		public static InputType<AuthorizationPolicyUpdate.In> TYPE = InputType.of(AuthorizationPolicyUpdate.In.class);

		public AuthorizationPolicy getAuthorizationPolicy();

		/**
		 * Narrows the inherited statement getter to the update input, so callers get the statement
		 * id plus new values without a cast.
		 */
		@Override
		public AuthorizationPolicyStatementUpdate.In getAuthorizationPolicyStatement();

		@Override
		public default InputType<? extends Input> getInputType() {
			return TYPE;
		}

		public static class Buildable extends AuthorizationPolicyCUReq.Buildable
			implements AuthorizationPolicyUpdate.In {
			/**
			 * Raw value resolved to the stored policy by id through the policy lookup config.
			 */
			public final Param<AuthorizationPolicy> policy =
				new Param<AuthorizationPolicy>(this, AuthorizationPolicy.PARAM_CONFIG_BY_ID);

			/**
			 * Nested statement input parsed by the statement-update config; a null raw value
			 * yields null.
			 */
			public final Param<AuthorizationPolicyStatementUpdate.In> statement =
				new Param<AuthorizationPolicyStatementUpdate.In>(this, AuthorizationPolicyStatementUpdate.PARAM_CONFIG);

			@Override
			public AuthorizationPolicy getAuthorizationPolicy() {
				return this.policy.get();
			}

			@Override
			public AuthorizationPolicyStatementUpdate.In getAuthorizationPolicyStatement() {
				return this.statement.get();
			}
		}
	}
}
