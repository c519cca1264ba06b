/*
 * Declares seven authorization policy fields, each built with PolicyFieldImpl under the
 * policy-field resource type with an ID from "1" to "7", a name, the operators allowed against it,
 * and a value function that reads the current value from the request context. Each field is added
 * to the shared ALL collector as it is created, so ALL holds them in declaration order. Calling
 * the empty init method forces the interface to be initialized, which runs every field initializer
 * and fills ALL.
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
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.ListCollector;
import io.garnozo.platform.core.util.Optional2;

import java.util.List;

@LoadOnStartup
public interface PolicyFields {
  ResourceType RT = ResourceTypes.POLICY_FIELD;
  /**
   * ALL.add hands back the field it receives, so each constant is registered and assigned in one
   * expression.
   */
  ListCollector<PolicyField> ALL = new ListCollector<>();

  /**
   * The value is the authenticated user, reached through the AuthenticationService for the
   * context, its Authentication, then getAuthenticatedUser; ofNullSafe wraps the service lookup
   * before the map steps run.
   */
  PolicyField<AuthorizationPolicyParam> AUTHENTICATED_USER = ALL.add(PolicyFieldImpl
      .builder(RT, "1")
      .setName("authenticatedUser")
      .setQueryableClass(AuthorizationPolicyParam.class)
      .setSupportedOps(List.of(PolicyOps.EQUAL, PolicyOps.NOT_EQUAL, PolicyOps.NOT_NULL))
      .setValueFunction((c, p) -> Optional2
          .ofNullSafe(AuthenticationService.get(c))
          .map(a -> a.getAuthentication(c))
          .map(Authentication::getAuthenticatedUser)
          .get())
      .build());

  /**
   * This uses the same chain and operators as the authenticated-user field, but ends in
   * getAuthorizedUser.
   */
  PolicyField<AuthorizationPolicyParam> AUTHORIZED_USER = ALL.add(PolicyFieldImpl
      .builder(RT, "2")
      .setName("authorizedUser")
      .setQueryableClass(AuthorizationPolicyParam.class)
      .setSupportedOps(List.of(PolicyOps.EQUAL, PolicyOps.NOT_EQUAL, PolicyOps.NOT_NULL))
      .setValueFunction((c, p) -> Optional2
          .ofNullSafe(AuthenticationService.get(c))
          .map(a -> a.getAuthentication(c))
          .map(Authentication::getAuthorizedUser)
          .get())
      .build());

  /**
   * The value is the context's action itself, and the contains operators let a policy match it
   * against a group of actions.
   */
  PolicyField<AuthorizationPolicyParam> PROCESSING_ACTION = ALL.add(PolicyFieldImpl
      .builder(RT, "3")
      .setName("processingAction")
      .setQueryableClass(AuthorizationPolicyParam.class)
      .setSupportedOps(List.of(
          PolicyOps.EQUAL, PolicyOps.NOT_NULL, PolicyOps.NOT_EQ_NOR_CONTAINS, PolicyOps.EQ_OR_CONTAINS))
      .setValueFunction((c, p) -> c.getAction())
      .build());

  /**
   * The action type comes directly from ActionManager with no Optional2 chain, and only equality
   * and inequality are allowed, not NOT_NULL.
   */
  PolicyField<AuthorizationPolicyParam> PROCESSING_ACTION_TYPE = ALL.add(PolicyFieldImpl
      .builder(RT, "4")
      .setName("processingActionType")
      .setQueryableClass(AuthorizationPolicyParam.class)
      .setSupportedOps(List.of(PolicyOps.EQUAL, PolicyOps.NOT_EQUAL))
      .setValueFunction((c, p) -> ActionManager.get(c).getActionType(c, c.getAction()))
      .build());

  /**
   * This extends the authenticated-user chain with User::getUserName, so policies compare names
   * with EQ_OR_CONTAINS or NOT_NULL.
   */
  PolicyField<AuthorizationPolicyParam> AUTHENTICATED_USER_NAME = ALL.add(PolicyFieldImpl
      .builder(RT, "5")
      .setName("authenticatedUserName")
      .setQueryableClass(AuthorizationPolicyParam.class)
      .setSupportedOps(List.of(PolicyOps.EQ_OR_CONTAINS, PolicyOps.NOT_NULL))
      .setValueFunction((c, p) -> Optional2
          .ofNullSafe(AuthenticationService.get(c))
          .map(a -> a.getAuthentication(c))
          .map(Authentication::getAuthenticatedUser)
          .map(User::getUserName)
          .get())
      .build());

  /**
   * The value is the set of active session policies from UserSessionManager, so the contains
   * operators apply.
   */
  PolicyField<AuthorizationPolicyParam> PROCESSING_SESSION_POLICIES = ALL.add(PolicyFieldImpl
      .builder(RT, "6")
      .setName("processingSessionPolicies")
      .setQueryableClass(AuthorizationPolicyParam.class)
      .setSupportedOps(List.of(
          PolicyOps.EQUAL, PolicyOps.NOT_NULL, PolicyOps.NOT_EQ_NOR_CONTAINS, PolicyOps.EQ_OR_CONTAINS))
      .setValueFunction((rc, p) -> UserSessionManager.getActiveSessionPolicies(rc))
      .build());

  PolicyField<AuthorizationPolicyParam> CURRENT_ENVIRONMENT = ALL.add(PolicyFieldImpl
      .builder(RT, "7")
      .setName("currentEnvironment")
      .setQueryableClass(AuthorizationPolicyParam.class)
      .setSupportedOps(List.of(PolicyOps.EQUAL, PolicyOps.NOT_NULL, PolicyOps.NOT_EQUAL))
      .setValueFunction((rc, p) -> EnvironmentManager.currentEnvironment(rc))
      .build());

  /**
   * The empty body is enough: invoking a static method of the interface triggers its
   * initialization.
   */
  static void init() {
  }
}
