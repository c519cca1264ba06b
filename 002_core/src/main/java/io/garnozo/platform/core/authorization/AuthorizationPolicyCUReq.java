/*
 * Fields common to policy create and update inputs: name, enabled flag, description, result and
 * statement. The abstract Buildable binds the first four to request parameters and leaves the
 * statement getter to each concrete input, since create and update carry different statement
 * inputs.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.BooleanParam;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;
import io.garnozo.platform.core.resource.ResourceParam;

public interface AuthorizationPolicyCUReq extends Input<AuthorizationPolicy> {
	public String getName();

	/**
	 * Boxed Boolean, so callers must be ready for null as well as true or false.
	 */
	public Boolean isEnabled();

	public String getDescription();

	public AuthorizationResult getPolicyResult();

	public PolicyStatementCUReq getAuthorizationPolicyStatement();

	public static abstract class Buildable extends AbstractBuildable implements AuthorizationPolicyCUReq {
		public final StringParam name = new StringParam(this);
		public final BooleanParam enabled = new BooleanParam(this);
		public final StringParam description = new StringParam(this);
		/**
		 * Unlike the other fields this is looked up, not copied: the raw value is matched against
		 * stored authorization results by id, then by name.
		 */
		public final ResourceParam<AuthorizationResult> policyResult =
			new ResourceParam<AuthorizationResult>(this, AuthorizationResult.PARAM_CONFIG_BY_ID_OR_NAME);

		@Override
		public String getName() {
			return this.name.get();
		}

		@Override
		public Boolean isEnabled() {
			return this.enabled.get();
		}

		@Override
		public String getDescription() {
			return this.description.get();
		}

		@Override
		public AuthorizationResult getPolicyResult() {
			return this.policyResult.get();
		}
	}
}
