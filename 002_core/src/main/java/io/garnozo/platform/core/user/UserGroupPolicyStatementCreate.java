/*
 * Input type for creating a user-group policy statement, plus a parser config that builds it from
 * a raw request value.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;

public interface UserGroupPolicyStatementCreate {

  ParamConfig<UserGroupPolicyStatementCreate.In> PARAM_CONFIG_BY_BUILDABLE_INSTANCE = new ParamConfig.Builder<UserGroupPolicyStatementCreate.In>()
      .setTypeClass(UserGroupPolicyStatementCreate.In.class)
      .setParser((c, o) -> o == null ? null : (In) (PolicyStatementCUReq.buildBuildableInstance(c, o, new In.Buildable())))
      .build();

  interface In extends PolicyStatementCUReq<UserGroupPolicyStatement> {

    @Override
    default InputType<In> getInputType () {
      return TYPE;
    }

    InputType<In> TYPE = InputType.of(UserGroupPolicyStatementCreate.In.class);

    class Buildable extends PolicyStatementCUReq.Buildable<UserGroupPolicyStatement> implements In {
    }
  }
}
