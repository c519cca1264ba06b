/*
 * Shared input contract for creating or updating a user group: name, enabled flag, description, a
 * linked group result and a policy statement. The Buildable base binds the first four to parameter
 * objects and reads them back on each getter call. The policy statement getter is left to the
 * create and update subtypes.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.BooleanParam;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;
import io.garnozo.platform.core.resource.ResourceParam;

public interface UserGroupCUReq extends Input<UserGroup> {

  String getName ();

  Boolean isEnabled ();

  String getDescription ();

  UserGroupResult getUserGroupResult ();

  PolicyStatementCUReq getUserGroupPolicyStatement ();

  abstract class Buildable extends AbstractBuildable implements UserGroupCUReq {

    public final StringParam name = new StringParam(this);
    public final BooleanParam enabled = new BooleanParam(this);
    public final StringParam description = new StringParam(this);
    /**
     * Resolved by id first, then by name, through UserGroupResult.PARAM_CONFIG_BY_ID_OR_NAME.
     */
    public final ResourceParam<UserGroupResult> userGroupResult = new ResourceParam<>(this, UserGroupResult.PARAM_CONFIG_BY_ID_OR_NAME);

    @Override
    public String getName () {
      return name.get();
    }

    @Override
    public Boolean isEnabled () {
      return enabled.get();
    }

    @Override
    public String getDescription () {
      return description.get();
    }

    @Override
    public UserGroupResult getUserGroupResult () {
      return userGroupResult.get();
    }
  }
}
