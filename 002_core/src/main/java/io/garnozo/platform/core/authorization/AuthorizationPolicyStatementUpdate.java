/*
 * Input for updating an existing authorization policy statement. Besides the shared statement
 * fields it names the statement to change. Its config builds it from raw data through the shared
 * statement builder.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;
import io.garnozo.platform.core.resource.ResourceParam;

public interface AuthorizationPolicyStatementUpdate {
	public static interface In extends PolicyStatementCUReq<AuthorizationPolicyStatement> {
		public static InputType<AuthorizationPolicyStatementUpdate.In> TYPE = InputType.of(AuthorizationPolicyStatementUpdate.In.class);

		@Override
		public default InputType<? extends Input> getInputType() {
			return TYPE;
		}

		/**
		 * The stored statement being updated, resolved by id, not the new values.
		 */
		public AuthorizationPolicyStatement getAuthorizationPolicyStatement();

		public static class Buildable extends PolicyStatementCUReq.Buildable<AuthorizationPolicyStatement>
			implements AuthorizationPolicyStatementUpdate.In {
			/**
			 * Resolved by id; an unknown id leaves no target statement.
			 */
			public final ResourceParam<AuthorizationPolicyStatement> statement =
				new ResourceParam<AuthorizationPolicyStatement>(this, AuthorizationPolicyStatement.PARAM_CONFIG_BY_ID);

			@Override
			public AuthorizationPolicyStatement getAuthorizationPolicyStatement() {
				return this.statement.get();
			}
		}
	}

	/**
	 * A null raw value gives null; otherwise a fresh Buildable is filled by the shared
	 * PolicyStatementCUReq builder.
	 */
	public static ParamConfig<AuthorizationPolicyStatementUpdate.In> PARAM_CONFIG =
		new ParamConfig.Builder<AuthorizationPolicyStatementUpdate.In>()
			.setTypeClass(AuthorizationPolicyStatementUpdate.In.class)
			.setParser((c, o) -> o == null
				? null
				: PolicyStatementCUReq.buildBuildableInstance(c, o, new AuthorizationPolicyStatementUpdate.In.Buildable()))
			.build();
}
