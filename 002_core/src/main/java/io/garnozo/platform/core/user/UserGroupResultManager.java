/*
 * Resource manager for user-group results, bound per request under BINDING_TYPE, with a lookup
 * that accepts either a name or an id.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface UserGroupResultManager extends ResourceManager<UserGroupResult> {


  static UserGroupResultManager get (RequestContext rc) {
    return ResourceManagers.get(rc, BINDING_TYPE);
  }

  BindingType<UserGroupResultManager> BINDING_TYPE = BindingType.of(UserGroupResultManager.class);


  default UserGroupResult getByNameOrId (RequestContext c, String nameOrId) {

    // Unlike PARAM_CONFIG_BY_ID_OR_NAME, name and id are joined in one OR filter. If they hit
    // different results, findOne decides which one comes back.
    return findOne(c, FilterOps.EQUAL.queryFilter(UserGroupResult.FIELDS.name(), nameOrId)
        .or(FilterOps.EQUAL.queryFilter(UserGroupResult.FIELDS.id(), nameOrId)));
  }

}
