/*
 * Describes the input and output for checking whether one user belongs to one user group. Input
 * parameters resolve the group by id or name and the user by id or userName, and the output is a
 * single boolean.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface UserGroupMembershipEvaluate {

  interface In extends Input<UserGroupMembershipEvaluate.Out> {

    @Override
    default InputType<? extends Input> getInputType () {
      return TYPE;
    }

    InputType<In> TYPE = InputType.of(In.class);

    UserGroup getUserGroup ();

    User getUser ();

    class Buildable extends AbstractBuildable implements UserGroupMembershipEvaluate.In {

      public final ResourceParam<UserGroup> userGroup = new ResourceParam<UserGroup>(this,
          UserGroup.PARAM_CONFIG_BY_ID_OR_NAME);
      /**
       * Uses User.PC_USER_BY_ID_OR_USERNAME, so an id match takes precedence over a userName
       * match.
       */
      public final ResourceParam<User> user = new ResourceParam<>(this,
          User.PC_USER_BY_ID_OR_USERNAME);

      @Override
      public UserGroup getUserGroup () {
        return userGroup.get();
      }

      @Override
      public User getUser () {
        return user.get();
      }
    }
  }


  interface Out {

    boolean isMember ();
  }
}
