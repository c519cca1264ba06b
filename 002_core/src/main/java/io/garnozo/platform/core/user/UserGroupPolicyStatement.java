/*
 * Policy statement type for user groups, evaluated with UserGroupPolicyParam. A parser config
 * resolves a raw value to a statement by id through the request's statement manager.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.policy.PolicyStatement;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.util.Optional2;

public interface UserGroupPolicyStatement extends PolicyStatement<UserGroupPolicyParam> {

  interface Fields<Q extends UserGroupPolicyStatement> extends Resource.Fields<Q> {

    class I implements Fields<UserGroupPolicyStatement> {
      private I () {
      }
    }
  }

  /**
   * Unlike the user and group parsers, this tries only an id match and has no name fallback.
   */
  static UserGroupPolicyStatement filterUserGroupPolicyStatementById (RequestContext rc, Object object) {
    final UserGroupPolicyStatementManager um = UserGroupPolicyStatementManager.get(rc);
    return Optional2.ofNullSafe(um).mapFirstNonNull(m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.id(), object))).get();
  }

  Fields.I FIELDS = new Fields.I();


  /**
   * UserGroupPolicyStatementUpdate uses this to find the statement being changed.
   */
  ParamConfig<UserGroupPolicyStatement> PARAM_CONFIG_BY_ID = new ParamConfig.Builder<UserGroupPolicyStatement>()
      .setTypeClass(UserGroupPolicyStatement.class)
      .setParser(UserGroupPolicyStatement::filterUserGroupPolicyStatementById).build();


}
