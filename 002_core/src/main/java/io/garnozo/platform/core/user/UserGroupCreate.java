/*
 * Input type for creating a user group, adding a nested policy statement to the shared
 * create/update fields.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;

public interface UserGroupCreate {

  interface In extends UserGroupCUReq {
    @Override
    default InputType<In> getInputType () {
      return TYPE;
    }

    InputType<In> TYPE = InputType.of(In.class);


    class Buildable extends UserGroupCUReq.Buildable implements In {

      /**
       * Parsed into a fresh UserGroupPolicyStatementCreate.In.Buildable, and a null raw value
       * gives a null statement.
       */
      public final Param<UserGroupPolicyStatementCreate.In> statement = new Param<>(this,
          UserGroupPolicyStatementCreate.PARAM_CONFIG_BY_BUILDABLE_INSTANCE);

      @Override
      public PolicyStatementCUReq getUserGroupPolicyStatement () {
        return statement.get();
      }
    }
  }
}
