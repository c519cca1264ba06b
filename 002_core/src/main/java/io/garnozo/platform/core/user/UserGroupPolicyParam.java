/*
 * Policy evaluation parameter carrying the user being checked against a user-group policy. Its
 * USER query field lets statements be matched against that user.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;

public interface UserGroupPolicyParam extends PolicyParam {

  User getUser ();

  Fields FIELDS = new Fields();

  class Fields {

    private Fields () {
    }

    public final QueryField<UserGroupPolicyParam> USER = new QueryFieldBuilder<UserGroupPolicyParam>()
        .setName("USER")
        .setQueryableClass(UserGroupPolicyParam.class)
        .setSupportedOps(FilterOps.EQUAL, FilterOps.ANY)
        .setValueFunction((c, q) -> q != null ? q.getUser() : null)
        .build();
  }
}
