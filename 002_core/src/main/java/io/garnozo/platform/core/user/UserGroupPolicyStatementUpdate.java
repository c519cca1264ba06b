/*
 * Input type for updating an existing user-group policy statement. It carries the new statement
 * fields and a reference, resolved by id, to the statement to change. The parser config builds it
 * from a raw request value.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;
import io.garnozo.platform.core.resource.ResourceParam;

public interface UserGroupPolicyStatementUpdate {

  ParamConfig<UserGroupPolicyStatementUpdate.In> PARAM_CONFIG_BY_BUILDABLE_INSTANCE = new ParamConfig.Builder<In>()
      .setTypeClass(UserGroupPolicyStatementUpdate.In.class)
      .setParser((c, o) -> o == null ? null : (In) PolicyStatementCUReq.buildBuildableInstance(c, o, new In.Buildable()))
      .build();

  interface In extends PolicyStatementCUReq<UserGroupPolicyStatement> {

    @Override
    default InputType<UserGroupPolicyStatementUpdate.In> getInputType () {
      return TYPE;
    }

    InputType<In> TYPE = InputType.of(In.class);


    UserGroupPolicyStatement getUserGroupPolicyStatement();

    class Buildable extends PolicyStatementCUReq.Buildable<UserGroupPolicyStatement> implements In {

      /**
       * Resolved by id only, through UserGroupPolicyStatement.PARAM_CONFIG_BY_ID.
       */
      public final ResourceParam<UserGroupPolicyStatement> statement = new ResourceParam<>(this, UserGroupPolicyStatement.PARAM_CONFIG_BY_ID);

      @Override
      public UserGroupPolicyStatement getUserGroupPolicyStatement () {
        return statement.get();
      }

    }
  }
}
