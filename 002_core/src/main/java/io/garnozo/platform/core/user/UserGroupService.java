/*
 * Service for user-group membership: evaluateMembership checks one user against a group, and
 * getUsers lists a group's users. get returns the service bound to the request context.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

import java.util.Collection;

public interface UserGroupService extends Service {

  MembershipResult evaluateMembership (RequestContext rc, UserGroup group, User user);

  static UserGroupService get (RequestContext rc) {
    return Services.get(rc, BINDING_TYPE);
  }

  ServiceType<UserGroupService> BINDING_TYPE = ServiceType.of(UserGroupService.class);

  Collection<User> getUsers (RequestContext rc, UserGroup userGroup);

}
