/*
 * Defines the action resource, a query field for its parent action id, and two parameter parsers
 * that turn request values into Action instances. Both parsers go through the ActionManager bound
 * to the request context. The list parser calls filterActionByIdOrReferenceId once for each entry.
 */
package io.garnozo.platform.core.action;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ReferenceId;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public interface Action extends ReferenceId, ResourceWithName, Policyable {
    Fields.I FIELDS = new Fields.I();

    /**
     * Compares the same raw value first by EQUAL on id and then by EQUAL on reference id. The two
     * findOne lookups are handed to mapFirstNonNull in that order.
     */
    static Action filterActionByIdOrReferenceId(RequestContext rc, final Object object) {
        return Optional2.ofNullSafe(ActionManager.get(rc))
                .mapFirstNonNull(m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.id(), object)),
                                 m -> m.findOne(rc, FilterOps.EQUAL.queryFilter(FIELDS.referenceId(), object)))
                .get();
    }

    String getActionTypeId();

    String getParentActionId();

    /**
     * Defaults to false, so an action reports anonymous access only when an implementation
     * overrides this.
     */
    default boolean hasAnonymousAccess() {
        return false;
    }

    Collection<String> getActionGroupIds();

    interface Fields<Q extends Action> extends ReferenceId.Fields<Q>, ResourceWithName.Fields<Q> {
        default QueryField<Q> parentActionId() {
            return field(Action.FIELDS.PARENT_ACTION_ID);
        }

        class I implements Fields<Action> {
            private I() {}

            /**
             * Allows EQUAL and CONTAINS filters and reads its value from each action's
             * getParentActionId.
             */
            private final QueryField<Action> PARENT_ACTION_ID = new QueryFieldBuilder<Action>()
                    .setName("parentActionId")
                    .setQueryableClass(Action.class)
                    .setSupportedOps(FilterOps.EQUAL, FilterOps.CONTAINS)
                    .setValueFunction((c, a) -> a.getParentActionId())
                    .build();
        }

    }

    /**
     * A String is split on commas into non-empty parts; any other value goes to Utils.toList. Each
     * entry is resolved by id or reference id, and entries that resolve to null are removed, so
     * the result can be shorter than the input.
     */
    ParamConfig<List<Action>> PC_ACTIONS_BY_IDS_OR_REFERENCE_IDS = new ParamConfig.Builder<List<Action>>()
            .setParser((rc, object) ->
                               Optional2.ofNullSafe(object)
                                       .mapFirstNonNull(
                                               s -> s instanceof String str ? Strings.splitToNonEmptyList(str, ",") : null,
                                               s -> Utils.toList(object))
                                       .map(l -> l.stream()
                                               .map(id -> Utils.apply2OrNull(rc, id, Action::filterActionByIdOrReferenceId))
                                               .filter(Objects::nonNull)
                                               .collect(Collectors.toList()))
                                       .get())
            .build();

    /**
     * Resolves by id only: the value passes through Strings.valueOrNull into getResource, and
     * reference ids are not tried.
     */
    ParamConfig<Action> PC_ACTION_BY_ID = new ParamConfig.Builder<Action>()
            .setParser((c, id) -> ActionManager.get(c).getResource(c, Strings.valueOrNull(id)))
            .build();

}
