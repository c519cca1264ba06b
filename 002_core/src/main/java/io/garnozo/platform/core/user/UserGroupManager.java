/*
 * Policy manager for user groups, evaluated with UserGroupPolicyParam. get looks up the
 * implementation bound to the request context under BINDING_TYPE.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.policy.PolicyManager;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface UserGroupManager extends PolicyManager<UserGroup, UserGroupPolicyStatement, UserGroupPolicyParam> {

  static UserGroupManager get (RequestContext rc) {
    return ResourceManagers.get(rc, BINDING_TYPE);
  }

  BindingType<UserGroupManager> BINDING_TYPE = BindingType.of(UserGroupManager.class);
}
