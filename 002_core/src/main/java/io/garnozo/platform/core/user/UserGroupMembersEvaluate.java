/*
 * Describes the input and output of listing the members of several user groups in one call. The
 * input takes groups resolved by ids or names. The output is a collection of Results, each pairing
 * a group id with its members as minified users that expose only id and userName.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ListParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

import java.util.Collection;

public interface UserGroupMembersEvaluate {

  interface In extends Input<UserGroupMembersEvaluate.Out> {

    @Override
    default InputType<In> getInputType () {
      return TYPE;
    }

    InputType<In> TYPE = InputType.of(In.class);

    Collection<UserGroup> getUserGroups ();

    class Buildable extends AbstractBuildable implements UserGroupMembersEvaluate.In {

      /**
       * Each list entry is resolved by id or by name through UserGroup's config.
       */
      public final ListParam<UserGroup> userGroups = new ListParam<>(this,
          UserGroup.PARAM_CONFIG_BY_IDS_OR_NAMES);

      @Override
      public Collection<UserGroup> getUserGroups () {
        return userGroups.get();
      }
    }
  }

  interface Out {

    Collection<UserGroupMembersEvaluate.Result> getResults ();
  }

  interface Result {

    String getUserGroupId ();

    Collection<? extends MinifiedUser> getUsers ();
  }

  interface MinifiedUser {

    String getId ();

    String getUserName ();
  }

}
