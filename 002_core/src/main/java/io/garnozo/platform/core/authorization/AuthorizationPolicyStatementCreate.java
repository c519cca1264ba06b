/*
 * Input for creating an authorization policy statement, plus the config that builds it from raw
 * request data. A raw value becomes a ResourceExternalMap, either as given or parsed from JSON. It
 * is then wrapped as request data and loaded into a fresh Buildable.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.impl.service.RequestDataMap;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;

public interface AuthorizationPolicyStatementCreate {
	public static interface In extends PolicyStatementCUReq<AuthorizationPolicyStatement> {
		public static InputType<AuthorizationPolicyStatementCreate.In> TYPE = InputType.of(AuthorizationPolicyStatementCreate.In.class);

		@Override
		public default InputType<? extends Input> getInputType() {
			return AuthorizationPolicyStatementCreate.In.TYPE;
		}

		public static class Buildable extends PolicyStatementCUReq.Buildable<AuthorizationPolicyStatement>
			implements AuthorizationPolicyStatementCreate.In {
		}
	}

	/**
	 * A null raw value short-circuits to null before any parsing.
	 */
	public static ParamConfig<AuthorizationPolicyStatementCreate.In> PARAM_CONFIG =
		new ParamConfig.Builder<AuthorizationPolicyStatementCreate.In>()
			.setTypeClass(AuthorizationPolicyStatementCreate.In.class)
			.setParser((c, o) -> o == null ? null : buildBuildableInstance(c, o))
			.build();

	/**
	 * A ResourceExternalMap is used as is. A String is parsed as JSON into one. If neither yields
	 * a map, the method returns null instead of an empty input. For example, a JSON object string
	 * is parsed, then its entries fill the Buildable's parameters.
	 */
	public static AuthorizationPolicyStatementCreate.In buildBuildableInstance(RequestContext rc, Object o) {
		ResourceExternalMap resourceExternalMap = Optional2.ofNullSafeCast(o, ResourceExternalMap.class)
			.orElseGet(() -> Optional2.ofNullSafeCast(o, String.class)
				.map(c -> JsonUtils.fromJsonString(c, ResourceExternalMap.class))
				.get());

		if (resourceExternalMap != null) {
			AuthorizationPolicyStatementCreate.In.Buildable buildable = new AuthorizationPolicyStatementCreate.In.Buildable();
			// Fills the new Buildable's parameters from the map, using the request context for any
			// lookups those parameters need.
			Input.loadRequestData(rc, buildable, new RequestDataMap(resourceExternalMap));
			return buildable;
		} else {
			return null;
		}
	}
}
