/*
 * Policy result that says whether a user is a member of a named group. A parser config resolves a
 * raw value to a result through the request's UserGroupResultManager.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.policy.PolicyResult;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;

public interface UserGroupResult extends PolicyResult, ResourceWithName {

  boolean isMember ();

  interface Fields<Q extends UserGroupResult> extends Resource.Fields<Q>, ResourceWithName.Fields<Q> {

    class I implements Fields<UserGroupResult> {
      private I () {}
    }
  }

  UserGroupResult.Fields.I FIELDS = new UserGroupResult.Fields.I();

  ParamConfig<UserGroupResult> PARAM_CONFIG_BY_ID_OR_NAME = new ParamConfig.Builder<UserGroupResult>()
      .setTypeClass(UserGroupResult.class)
      .setParser((c, o) -> {
        // An id match is tried first, and name is matched only when that finds nothing. So for a
        // value that is one result's id and another's name, the id match wins.
        return Optional2.ofNullSafe(UserGroupResultManager.get(c))
            .mapFirstNonNull(m -> m.findOne(c, FilterOps.EQUAL.queryFilter(FIELDS.id(), o)),
                m -> m.findOne(c, FilterOps.EQUAL.queryFilter(FIELDS.name(), o))
            ).get();
      }).build();
}
