/*
 * Input type for updating a user group. It adds the target group, resolved by id or name, to the
 * shared fields and narrows the policy statement to an update request.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.InputType;

public interface UserGroupUpdate {

  interface In extends UserGroupCUReq {

    @Override
    default InputType<In> getInputType () {
      return TYPE;
    }

    InputType<In> TYPE = InputType.of(In.class);


    UserGroup getUserGroup ();

    @Override
    UserGroupPolicyStatementUpdate.In getUserGroupPolicyStatement ();

    class Buildable extends UserGroupCUReq.Buildable implements In {

      public final Param<UserGroup> userGroup = new Param<>(this,
          UserGroup.PARAM_CONFIG_BY_ID_OR_NAME);

      /**
       * Built by UserGroupPolicyStatementUpdate's parser, and a null raw value leaves it null.
       */
      public final Param<UserGroupPolicyStatementUpdate.In> statement = new Param<>(this,
          UserGroupPolicyStatementUpdate.PARAM_CONFIG_BY_BUILDABLE_INSTANCE);

      @Override
      public UserGroup getUserGroup () {
        return userGroup.get();
      }

      @Override
      public UserGroupPolicyStatementUpdate.In getUserGroupPolicyStatement () {
        return statement.get();
      }

    }
  }
}
