/*
 * Input for creating a policy field over an authorization policy parameter: a name, the operators
 * it supports and a value function. Buildable holds each value in a param bound to itself and each
 * getter reads the matching param.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.authorization.AuthorizationPolicyParam;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ListParam;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

import java.util.Collection;

public interface PolicyFieldCreate {

	public static interface In extends Input<PolicyField<AuthorizationPolicyParam>> {

		/**
		 * Shared input type returned by every In through the default getInputType.
		 */
		public static final InputType<In> TYPE = InputType.of(In.class);

		public default InputType<In> getInputType() {
			return TYPE;
		}

		public String getName();

		public Collection<PolicyOp> getSupportedOps();

		public String getValueFunction();

		public static class Buildable extends AbstractBuildable implements In {

			public final StringParam name = new StringParam(this);

			/**
			 * Parsed through PolicyOp.PARAM_CONFIG_BY_ID_OR_NAME, so each supplied element is
			 * resolved to an operator by id or name.
			 */
			public final ListParam<PolicyOp> supportedOps =
			        new ListParam<>(this, PolicyOp.PARAM_CONFIG_BY_ID_OR_NAME);

			/**
			 * The value function is kept only as plain text here.
			 */
			public final StringParam valueFunction = new StringParam(this);

			@Override
			public String getName() {
				return name.get();
			}

			@Override
			public Collection<PolicyOp> getSupportedOps() {
				return supportedOps.get();
			}

			@Override
			public String getValueFunction() {
				return valueFunction.get();
			}
		}
	}
}
