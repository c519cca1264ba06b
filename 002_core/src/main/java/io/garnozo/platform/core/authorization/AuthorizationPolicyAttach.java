/*
 * Input for attaching one authorization policy to a set of policyables and resources. The
 * Buildable form declares one parameter per item. Each parameter resolves raw request values into
 * loaded objects through the config it is given, and the getters return those resolved values.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ListParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceParam;

import java.util.Collection;

public interface AuthorizationPolicyAttach {

	public static interface In extends Input<AuthorizationPolicy> {
		/**
		 * Shared input-type token, returned by every In implementation through getInputType.
		 */
		public static InputType<AuthorizationPolicyAttach.In> TYPE = InputType.of(AuthorizationPolicyAttach.In.class);

		public AuthorizationPolicy getAuthorizationPolicy();

		public Collection<Policyable> getPolicyables();

		public Collection<Resource> getResources();

		@Override
		public default InputType<? extends Input> getInputType() {
			return TYPE;
		}

		public static class Buildable extends AbstractBuildable implements AuthorizationPolicyAttach.In {
			/**
			 * Resolved by id through the policy lookup config, so an unknown id yields no policy
			 * rather than a new one.
			 */
			public final ResourceParam<AuthorizationPolicy> authorizationPolicy =
				new ResourceParam<AuthorizationPolicy>(this, AuthorizationPolicy.PARAM_CONFIG_BY_ID);

			/**
			 * Both lists are resolved from id lists, one config for policyables and one for
			 * resources.
			 */
			public final ListParam<Policyable> policyables = new ListParam<Policyable>(this, Policyable.PARAM_CONFIG_BY_IDS);
			public final ListParam<Resource> resources = new ListParam<Resource>(this, Resource.PARAM_CONFIG_BY_IDS);

			@Override
			public AuthorizationPolicy getAuthorizationPolicy() {
				return this.authorizationPolicy.get();
			}

			@Override
			public Collection<Policyable> getPolicyables() {
				return this.policyables.get();
			}

			@Override
			public Collection<Resource> getResources() {
				return this.resources.get();
			}
		}
	}

}
