package io.garnozo.platform.core.user;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.policy.Policy;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public interface UserGroup extends Policy {

  @Override
  default Collection<String> getPolicyableIds () {
    return null;
  }

  interface Fields<Q extends UserGroup> extends Policy.Fields<Q> {

    class I implements Fields<UserGroup> {
      private I () {
      }
    }
  }

  Fields.I FIELDS = new Fields.I();


  ParamConfig<UserGroup> PARAM_CONFIG_BY_ID_OR_NAME = new ParamConfig.Builder<UserGroup>()
      .setTypeClass(UserGroup.class)
      .setParser(UserGroup::filterUserGroupByIdOrName).build();

  /**
   * Same id-then-name order as User.filterUserByUsernameOrId, matched against the group name
   * field.
   */
  static UserGroup filterUserGroupByIdOrName (RequestContext rc, Object object) {
      final UserGroupManager um = UserGroupManager.get(rc);
      return Optional2.ofNullSafe(um).mapFirstNonNull(m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.id(), object)),
          m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.name(), object))).get();
    }

  /**
   * A String is split on commas into non-empty ids or names, so "admins,,ops" gives two entries;
   * other values go through Utils.toList.
   */
  ParamConfig<List<UserGroup>> PARAM_CONFIG_BY_IDS_OR_NAMES = new ParamConfig.Builder<List<UserGroup>>()
      .setParser((c, o) -> {
        // Entries that resolve to no group are dropped before the enabled check, which would
        // otherwise be called on null; disabled groups are dropped too.
        return Optional2.ofNullSafeCast(o, String.class).mapFirstNonNull(
            s -> Strings.splitToNonEmptyList(s, ","),
            s -> Utils.toList(o))
            .map(l -> l.stream()
                .map(id -> Utils.apply2OrNull(c, id, UserGroup::filterUserGroupByIdOrName))
                .filter(Objects::nonNull)
                .filter(Policy::isEnabled)
                .collect(Collectors.toList()))
            .get();
      }).build();
}
