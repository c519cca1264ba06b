/*
 * Defines the named fields that an authorization policy statement can test. Each field is a
 * PolicyField over AuthorizationPolicyParam with the POLICY_FIELD resource type, an id, a name,
 * the operators it accepts and a value function. Every value function takes the request context
 * and a parameter p, and ignores p. Each one reads its value from the current request: the
 * authenticated or authorized user, that user's id or name, the processing action, the action's
 * type, the active session policies, or the current environment. The six user fields start from
 * AuthenticationService in an Optional2 chain and then step to the request's Authentication, the
 * user, and then the id or name. Every field is added to ALL as it is built.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.action.ActionManager;
import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authentication.UserSessionManager;
import io.garnozo.platform.core.authorization.AuthorizationPolicyParam;
import io.garnozo.platform.core.environment.EnvironmentManager;
import io.garnozo.platform.core.impl.policy.PolicyFieldImpl;
import io.garnozo.platform.core.impl.policy.PolicyOps;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.ListCollector;
import io.garnozo.platform.core.util.Optional2;

import java.util.List;

@LoadOnStartup
public interface AuthorizationPolicyFields {

    ResourceType RT = ResourceTypes.POLICY_FIELD;

    /**
     * Fields are added in declaration order. Ids with a dot, such as "1.1", sit next to the
     * plain-numbered field for the same user.
     */
    ListCollector<PolicyField<AuthorizationPolicyParam>> ALL = new ListCollector<>();

    /**
     * The value is the user object itself, so only EQUAL, NOT_EQUAL and NOT_NULL are accepted.
     */
    PolicyField<AuthorizationPolicyParam> AUTHENTICATED_USER = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "1")
            .setName("authenticatedUser")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQUAL,
                    PolicyOps.NOT_EQUAL,
                    PolicyOps.NOT_NULL
            ))
            .setValueFunction((c, p) -> Optional2.ofNullSafe(AuthenticationService.get(c))
                    .map(a -> a.getAuthentication(c))
                    .map(Authentication::getAuthenticatedUser)
                    .get()
            )
            .build()
    );

    /**
     * This field yields the authenticated user's id. Unlike the authorized id it accepts
     * EQ_OR_CONTAINS rather than EQUAL and NOT_EQUAL, and it also accepts NOT_NULL.
     */
    PolicyField<AuthorizationPolicyParam> AUTHENTICATED_USER_ID = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "1.1")
            .setName("authenticatedUserId")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQ_OR_CONTAINS,
                    PolicyOps.NOT_NULL
            ))
            .setValueFunction((c, p) -> Optional2.ofNullSafe(AuthenticationService.get(c))
                    .map(a -> a.getAuthentication(c))
                    .map(Authentication::getAuthenticatedUser)
                    .map(Resource::getId)
                    .get()
            )
            .build()
    );

    /**
     * Uses the same chain as the id field but ends at User::getUserName. It has the same two
     * operators as the authenticated id.
     */
    PolicyField<AuthorizationPolicyParam> AUTHENTICATED_USER_NAME = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "1.2")
            .setName("authenticatedUserName")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQ_OR_CONTAINS,
                    PolicyOps.NOT_NULL
            ))
            .setValueFunction((c, p) -> Optional2.ofNullSafe(AuthenticationService.get(c))
                    .map(a -> a.getAuthentication(c))
                    .map(Authentication::getAuthenticatedUser)
                    .map(User::getUserName)
                    .get()
            )
            .build()
    );

    /**
     * Uses the same chain as AUTHENTICATED_USER but reads getAuthorizedUser. Its id and name
     * fields below accept EQUAL and NOT_EQUAL, whereas the authenticated ones accept
     * EQ_OR_CONTAINS.
     */
    PolicyField<AuthorizationPolicyParam> AUTHORIZED_USER = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "2")
            .setName("authorizedUser")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQUAL,
                    PolicyOps.NOT_EQUAL,
                    PolicyOps.NOT_NULL
            ))
            .setValueFunction((c, p) -> Optional2.ofNullSafe(AuthenticationService.get(c))
                    .map(a -> a.getAuthentication(c))
                    .map(Authentication::getAuthorizedUser)
                    .get()
            )
            .build()
    );

    /**
     * Maps the authorized user to Resource::getId. It has the same three operators as the user
     * object field.
     */
    PolicyField<AuthorizationPolicyParam> AUTHORIZED_USER_ID = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "2.1")
            .setName("authorizedUserId")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQUAL,
                    PolicyOps.NOT_EQUAL,
                    PolicyOps.NOT_NULL
            ))
            .setValueFunction((c, p) -> Optional2.ofNullSafe(AuthenticationService.get(c))
                    .map(a -> a.getAuthentication(c))
                    .map(Authentication::getAuthorizedUser)
                    .map(Resource::getId)
                    .get()
            )
            .build()
    );

    /**
     * Maps the authorized user to User::getUserName. It has the same three operators as the
     * authorized id.
     */
    PolicyField<AuthorizationPolicyParam> AUTHORIZED_USER_NAME = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "2.2")
            .setName("authorizedUserName")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQUAL,
                    PolicyOps.NOT_EQUAL,
                    PolicyOps.NOT_NULL
            ))
            .setValueFunction((c, p) -> Optional2.ofNullSafe(AuthenticationService.get(c))
                    .map(a -> a.getAuthentication(c))
                    .map(Authentication::getAuthorizedUser)
                    .map(User::getUserName)
                    .get()
            )
            .build()
    );

    /**
     * The value is taken straight from c.getAction(). Along with EQUAL and NOT_NULL, it accepts
     * both contains-style operators, so a statement can match or exclude an action.
     */
    PolicyField<AuthorizationPolicyParam> PROCESSING_ACTION = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "3")
            .setName("processingAction")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQUAL,
                    PolicyOps.NOT_NULL,
                    PolicyOps.NOT_EQ_NOR_CONTAINS,
                    PolicyOps.EQ_OR_CONTAINS
            ))
            .setValueFunction((c, p) -> c.getAction())
            .build()
    );

    /**
     * ActionManager is asked, on each evaluation, for the type of the same action that
     * PROCESSING_ACTION yields. Only EQUAL and NOT_EQUAL apply, and NOT_NULL is not offered.
     */
    PolicyField<AuthorizationPolicyParam> PROCESSING_ACTION_TYPE = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "4")
            .setName("processingActionType")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQUAL,
                    PolicyOps.NOT_EQUAL
            ))
            .setValueFunction((c, p) -> ActionManager.get(c).getActionType(c, c.getAction()))
            .build()
    );

    /**
     * The value comes from the static UserSessionManager.getActiveSessionPolicies. It accepts the
     * same four operators as PROCESSING_ACTION.
     */
    PolicyField<AuthorizationPolicyParam> PROCESSING_SESSION_POLICIES = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "5")
            .setName("processingSessionPolicies")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQUAL,
                    PolicyOps.NOT_NULL,
                    PolicyOps.NOT_EQ_NOR_CONTAINS,
                    PolicyOps.EQ_OR_CONTAINS
            ))
            .setValueFunction((rc, p) -> UserSessionManager.getActiveSessionPolicies(rc))
            .build()
    );

    /**
     * The value comes from EnvironmentManager.currentEnvironment. It accepts EQUAL, NOT_EQUAL and
     * NOT_NULL.
     */
    PolicyField<AuthorizationPolicyParam> CURRENT_ENVIRONMENT = ALL.add(PolicyFieldImpl.<AuthorizationPolicyParam>builder(RT, "6")
            .setName("currentEnvironment")
            .setQueryableClass(AuthorizationPolicyParam.class)
            .setSupportedOps(List.of(
                    PolicyOps.EQUAL,
                    PolicyOps.NOT_NULL,
                    PolicyOps.NOT_EQUAL
            ))
            .setValueFunction((rc, p) -> EnvironmentManager.currentEnvironment(rc))
            .build()
    );

    // Calling this forces initialization of the fields above.
    static void init() {
    }

}
