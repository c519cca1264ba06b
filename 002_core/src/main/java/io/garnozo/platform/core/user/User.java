/*
 * Defines the user resource, its queryable userName field, and parameter configs that turn raw
 * request values into User instances through the request's UserManager. The by-id-or-username
 * config tries an id match first and falls back to a userName match. The by-id config binds from
 * the URL path and looks up by id only. NONE is a disabled placeholder user.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.template.ResourceWithDisabled;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

public interface User extends Resource, ResourceWithDisabled {

  String getUserName ();

  interface Fields<Q extends User> extends ResourceWithDisabled.Fields<Q> {

    default QueryField<Q> userName () {
      return field(FIELDS.USER_NAME);
    }

    class I implements Fields<User> {

      private I () {}

      /**
       * Only EQUAL and IN filters are accepted, and the value is read straight from getUserName.
       */
      private final QueryField<User> USER_NAME = new QueryFieldBuilder<User>()
          .setName("userName")
          .setQueryableClass(User.class)
          .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
          .setValueFunction((c, a) -> a.getUserName())
          .build();
    }
  }

  Fields.I FIELDS = new Fields.I();


  ParamConfig<User> PC_USER_BY_ID_OR_USERNAME = new ParamConfig.Builder<User>()
      .setTypeClass(User.class)
      .setParser(User::filterUserByUsernameOrId)
      .build();

  /**
   * Order matters here: if a value is one user's id and another user's userName, the id match is
   * returned and the userName lookup is not used.
   */
  static User filterUserByUsernameOrId (RequestContext rc, Object object) {
    final UserManager um = UserManager.get(rc);
    return Optional2.ofNullSafe(um).mapFirstNonNull(m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.id(), object)),
        m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.userName(), object))).get();
  }

  ParamConfig<User> PC_USER_BY_ID = new ParamConfig.Builder<User>()
      .setBindHint("_urlPath")
      .setTypeClass(User.class)
      .setParser((c, o) -> Optional2.ofNullSafe(UserManager.get(c))
                            .map(m -> m.getResource(c, Strings.valueOrEmpty(o))).get()).build();


  /**
   * Placeholder identity with the fixed id "user_none" and no userName, and it always reports
   * itself disabled.
   */
  User NONE = new User() {
    @Override
    public String getUserName () {
      return null;
    }

    @Override
    public String getId () {
      return "user_none";
    }

    @Override
    public boolean isDisabled () {
      return true;
    }
  };
}
