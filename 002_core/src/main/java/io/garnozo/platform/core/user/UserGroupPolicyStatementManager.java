/*
 * Manager for user-group policy statements keyed by UserGroupPolicyParam. get returns the
 * implementation bound to the request context under BINDING_TYPE.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.policy.PolicyStatementManager;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface UserGroupPolicyStatementManager extends PolicyStatementManager<UserGroupPolicyStatement, UserGroupPolicyParam> {

  static UserGroupPolicyStatementManager get (RequestContext rc) {
    return ResourceManagers.get(rc, BINDING_TYPE);
  }

  BindingType<UserGroupPolicyStatementManager> BINDING_TYPE = BindingType.of(UserGroupPolicyStatementManager.class);
}
