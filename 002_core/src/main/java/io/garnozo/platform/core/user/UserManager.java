/*
 * Resource manager for users, bound per request under BINDING, with a userName lookup and
 * User.FIELDS as its queryable fields.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.Strings;

public interface UserManager extends ResourceManager<User> {

  static UserManager get (RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  BindingType<UserManager> BINDING = BindingType.of(UserManager.class);


  default User getUserByUserName (RequestContext c, String userName) {
    // Null or empty names return null at once, without calling findOne.
    if (Strings.isNullOrEmpty(userName)) {
      return null;
    }
    return findOne(c, FilterOps.EQUAL.queryFilter(User.FIELDS.userName(), userName));
  }


  @Override
  default Resource.Fields<User> getFields() {
    return User.FIELDS;
  }
}
