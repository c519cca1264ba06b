/*
 * Resource manager for UserTraceConfig records, resolved per request through ResourceManagers with
 * BINDING_TYPE. getUserTraceConfig finds a user's config by filtering USER_ID for equality with
 * the user's id.
 */
package io.garnozo.platform.core.logging;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.Optional2;

public interface UserTraceConfigManager extends ResourceManager<UserTraceConfig> {

    BindingType<UserTraceConfigManager> BINDING_TYPE = BindingType.of(UserTraceConfigManager.class);

    static UserTraceConfigManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    default UserTraceConfig getUserTraceConfig(RequestContext rc, User user) {
        // The user's id is read through Resource::getId and used as the EQUAL value for the userId
        // field, and findOne runs that query. A null user goes through Optional2.ofNullSafe
        // instead of being dereferenced.
        return Optional2.ofNullSafe(user).map(Resource::getId).map(uid -> findOne(rc, FilterOps.EQUAL.queryFilter(UserTraceConfig.FIELDS.userId(), uid))).get();
    }
}
