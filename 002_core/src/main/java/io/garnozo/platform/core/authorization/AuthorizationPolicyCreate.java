/*
 * Input for creating an authorization policy. It adds a nested statement-create input to the
 * shared create/update fields.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;

public interface AuthorizationPolicyCreate {
	public static interface In extends AuthorizationPolicyCUReq {
		public static InputType<AuthorizationPolicyCreate.In> TYPE = InputType.of(AuthorizationPolicyCreate.In.class);

		@Override
		public default InputType<? extends Input> getInputType() {
			return TYPE;
		}

		public static class Buildable extends AuthorizationPolicyCUReq.Buildable implements AuthorizationPolicyCreate.In {
			/**
			 * The nested statement is parsed through the statement-create config, which accepts a
			 * map or a JSON string and builds a statement-create input from it.
			 */
			public final Param<AuthorizationPolicyStatementCreate.In> statement =
				new Param<AuthorizationPolicyStatementCreate.In>(this, AuthorizationPolicyStatementCreate.PARAM_CONFIG);

			@Override
			public PolicyStatementCUReq getAuthorizationPolicyStatement() {
				return this.statement.get();
			}
		}
	}
}
