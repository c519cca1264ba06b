/*
 * Declares the platform's named actions as constants, each built with ActionImpl.builder under the
 * actions resource type and registered in ALL as the interface initialises. Each action has a
 * short string code and may have an action type from ActionTypes.Enum, a list of authorization
 * policies and an anonymous-access flag. Policies are given either to the builder call or through
 * setPolicies afterwards. Because every constant is registered through ALL.add, ALL holds the
 * actions in declaration order once any field of this interface is first read.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.impl.authorization.AuthorizationPolicies;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

import java.util.List;

public interface Actions {

    ResourceType RT = ResourceTypes.ACTIONS;
    /**
     * ALL must stay declared above every action constant. Interface fields initialise in textual
     * order, so if ALL were moved below them it would still be null when the first ALL.add runs.
     */
    ListCollector<Action> ALL = new ListCollector<>();

    /**
     * LOGIN and SESSION_LOGIN combine the un-authenticated policy with the anonymous-access flag.
     * LOGOUT, below, uses the same policy but leaves the flag unset.
     */
    Action LOGIN = ALL.add(
            ActionImpl.builder(RT, "1", List.of(AuthorizationPolicies.UN_AUTHENTICATED_ACCESS))
                    .setAnonymousAccess(true).build());

    Action SESSION_LOGIN = ALL.add(
            ActionImpl.builder(RT, "1.2", List.of(AuthorizationPolicies.UN_AUTHENTICATED_ACCESS))
                    .setAnonymousAccess(true).build());

    Action LOGOUT = ALL.add(
            ActionImpl.builder(RT, "2", List.of(AuthorizationPolicies.UN_AUTHENTICATED_ACCESS))
                    .build());

    /**
     * Policies can be passed either to builder or to setPolicies. This constant uses the setter
     * form, and APP_RESOURCE_GET further down passes them together with the action type.
     */
    Action NAVIGATION_LINKS_GET = ALL.add(
            ActionImpl.builder(RT, "3")
                    .setPolicies(List.of(AuthorizationPolicies.ANY_USER_ACCESS))
                    .build());

    /**
     * This call hands ALL.add the builder itself rather than a built action. STATIC_RESOURCE,
     * PERSISTABLE_CREATE and PERSISTABLE_UPDATE do the same.
     */
    Action RESOURCE_VIEW = ALL.add(
            ActionImpl.builder(RT, "4").setActionType(ActionTypes.Enum.READ)
                    .setPolicies(List.of(AuthorizationPolicies.PROD_DENY, AuthorizationPolicies.SYSTEM_ADMIN_ACCESS)));

    /**
     * No policy list is given here, only the READ type and anonymous access.
     */
    Action STATIC_RESOURCE = ALL.add(
            ActionImpl.builder(RT, "5")
                    .setActionType(ActionTypes.Enum.READ)
                    .setAnonymousAccess(true));

    Action APP_RESOURCE_GET = ALL.add(
            ActionImpl.builder(RT, "6", ActionTypes.Enum.READ, List.of(AuthorizationPolicies.ANY_USER_ACCESS))
                    .build());

    /**
     * In this form setPolicies takes a single policy instead of a List.
     */
    Action PERSISTABLE_CREATE = ALL.add(
            ActionImpl.builder(RT, "7").setPolicies(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS)
                    .setActionType(ActionTypes.Enum.CREATE));

    Action PERSISTABLE_UPDATE = ALL.add(
            ActionImpl.builder(RT, "8").setPolicies(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS)
                    .setActionType(ActionTypes.Enum.UPDATE));

    /**
     * Codes are strings, so "4.0" here and "4" on RESOURCE_VIEW are different inputs to the
     * builder. The same holds for "6.0" against "6" and "7.0" against "7".
     */
    Action VIEW_PROFILE = ALL.add(
            ActionImpl.builder(RT, "4.0", ActionTypes.Enum.READ, List.of(AuthorizationPolicies.ANY_USER_ACCESS))
                    .build());

    Action USER_TRACE_CONFIG_SET = ALL.add(
            ActionImpl.builder(RT, "6.0", ActionTypes.Enum.UPDATE, List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS))
                    .build());

    Action HOME = ALL.add(
            ActionImpl.builder(RT, "7.0", ActionTypes.Enum.READ, List.of(AuthorizationPolicies.ANY_USER_ACCESS))
                    .build());

    /**
     * LIVENESS uses the un-authenticated policy without setting anonymous access, unlike LOGIN or
     * ECHO.
     */
    Action LIVENESS = ALL.add(
            ActionImpl.builder(RT, "9", ActionTypes.Enum.READ, List.of(AuthorizationPolicies.UN_AUTHENTICATED_ACCESS))
                    .build());

    Action CONNECTIVITY_CHECKER = ALL.add(
            ActionImpl.builder(RT, "10", ActionTypes.Enum.READ, List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS))
                    .build());

    Action RESOURCE_TYPES_VIEW = ALL.add(
            ActionImpl.builder(RT, "11", ActionTypes.Enum.READ, List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS))
                    .build());

    /**
     * The two debug actions share the "12." code prefix and set no action type. The
     * raise-exception action also carries PROD_DENY.
     */
    Action DEBUG_APPLICATION_PROPERTIES = ALL.add(
            ActionImpl.builder(RT, "12.1", List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS))
                    .build());

    Action DEBUG_RAISE_UNCAUGHT_EXCEPTION = ALL.add(
            ActionImpl.builder(RT, "12.2", List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS, AuthorizationPolicies.PROD_DENY))
                    .build());

    Action QR_CODE = ALL.add(
            ActionImpl.builder(RT, "13", ActionTypes.Enum.CREATE, List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS))
                    .build());

    Action PUBLIC_ACCESS = ALL.add(
            ActionImpl.builder(RT, "14.2", List.of(AuthorizationPolicies.UN_AUTHENTICATED_ACCESS))
                    .setAnonymousAccess(true).build());

    Action LOCAL_SESSION_CLEANER = ALL.add(
            ActionImpl.builder(RT, "15", List.of(AuthorizationPolicies.UN_AUTHENTICATED_ACCESS))
                    .setAnonymousAccess(true).build());

    Action ECHO = ALL.add(
            ActionImpl.builder(RT, "16", List.of(AuthorizationPolicies.UN_AUTHENTICATED_ACCESS))
                    .setAnonymousAccess(true).build());

    Action HTTP_REQUEST_MAPPINGS_GET = ALL.add(
            ActionImpl.builder(RT, "17", ActionTypes.Enum.READ, List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS))
                    .build());

    Action DB_MIGRATION_RUNNER = ALL.add(
            ActionImpl.builder(RT, "18", List.of(AuthorizationPolicies.UN_AUTHENTICATED_ACCESS))
                    .build());

    /**
     * RESOURCE_PULL_JOB is given an empty policy list and no action type.
     */
    Action RESOURCE_PULL_JOB = ALL.add(ActionImpl.builder(RT, "19", List.of()).build());

    Action EMAIL_MESSAGE_GET = ALL.add(
            ActionImpl.builder(RT, "20", List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS, AuthorizationPolicies.PROD_DENY))
                    .build());

    Action DO_SOMETHING = ALL.add(
            ActionImpl.builder(RT, "21", List.of(AuthorizationPolicies.UN_AUTHENTICATED_ACCESS)).build());

    Action JOB_SCHEDULE_ONCE = ALL.add(
            ActionImpl.builder(RT, "22", ActionTypes.Enum.CREATE, List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS)).build());

    Action VMAP_PERSISTABLE_EDIT = ALL.add(
            ActionImpl.builder(RT, "23", ActionTypes.Enum.UPDATE, List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS)).build());

    Action PROV_RESOURCE_PULL = ALL.add(
            ActionImpl.builder(RT, "24", ActionTypes.Enum.UPDATE, List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS)).build(),
            true);

}
