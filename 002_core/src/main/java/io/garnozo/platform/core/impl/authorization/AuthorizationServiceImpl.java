/*
 * Decides whether a request may proceed by collecting authorization policies from the objects
 * involved in it and handing them to PolicyService for evaluation. The overloads that take a user
 * or an Authentication pass the action, action groups, user, resource and session through
 * Utils.castOrNull to Policyable. They then ask AuthorizationPolicyManager for those objects'
 * policies. The request-context overload works in stages instead: session policies, then action
 * policies, then resource-type policies. A session denial, or an action result that is not an
 * allow, is returned at once. Evaluation goes through the three-argument evaluatePolicies, which
 * writes counts, timing and the winning policy into the request's AppRequestLog.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionGroup;
import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authorization.AccessResult;
import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.authorization.AuthorizationPolicyManager;
import io.garnozo.platform.core.authorization.AuthorizationPolicyParam;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatementManager;
import io.garnozo.platform.core.authorization.AuthorizationResult;
import io.garnozo.platform.core.authorization.AuthorizationService;
import io.garnozo.platform.core.impl.authentication.AuthenticationBuilder;
import io.garnozo.platform.core.logging.AppRequestLog;
import io.garnozo.platform.core.logging.LogField;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.policy.PolicyEvaluationMetrics;
import io.garnozo.platform.core.policy.PolicyEvaluationResult;
import io.garnozo.platform.core.policy.PolicyService;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceService;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.NUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@ServiceBinding(service = "default", value = AuthorizationService.class)
public class AuthorizationServiceImpl implements AuthorizationService {

    private static final Logger LOGGER = Logger.getLogger(AuthorizationServiceImpl.class);

    /**
     * Order keys 2.0 through 2.6 for the fields this class writes to AppRequestLog; the separator
     * at 2.0 is set to "P" before any policy field is added.
     */
    private static final LogField POLICY_SEPARATOR = LogField.withOrder(2.0);
    private static final LogField POLICY_TOTAL_COUNT = LogField.withOrder(2.1);
    private static final LogField POLICY_EVALUATED_COUNT = LogField.withOrder(2.2);
    private static final LogField POLICY_FAILED_COUNT = LogField.withOrder(2.3);
    private static final LogField POLICY_EVALUATION_TIME  = LogField.withOrder(2.4);
    private static final LogField POLICY_RESULT = LogField.withOrder(2.5);
    private static final LogField POLICY_ID = LogField.withOrder(2.6);

    @Override
    public AccessResult evaluateAuthorizedUserAccess(RequestContext rc,
            User authorizedUser,
            Action action,
            Resource resource) {
        // The Authentication built here holds only the given user, and the result comes from the
        // four-argument evaluateAccess.
        Authentication auth = new AuthenticationBuilder()
                .setAuthorizedUser(authorizedUser)
                .build();
        return evaluateAccess(rc, auth, action, resource);
    }

    @Override
    public AccessResult evaluateAuthorizedUserAccess(RequestContext rc,
            User authorizedUser,
            Action action,
            Collection<ActionGroup> actionGroups,
            Resource resource) {
        Authentication authentication = new AuthenticationBuilder()
                .setAuthorizedUser(authorizedUser)
                .build();
        // Action groups come first, in their iteration order, then user, resource and session.
        // Unlike the four-argument evaluateAccess, the Action itself is not added here, so it only
        // reaches policies through the parameter object.
        List<Policyable> policyables =
                Stream.concat(actionGroups.stream()
                .map(actionGroup -> Utils.castOrNull(actionGroup, Policyable.class)),
                Stream.of(Utils.castOrNull(authentication.getAuthorizedUser(), Policyable.class),
                        Utils.castOrNull(resource, Policyable.class),
                        Utils.castOrNull(authentication.getUserSession(), Policyable.class))
        ).collect(Collectors.toList());

        return evaluatePolicies(rc, policyables, authentication, action, resource);
    }

    /**
     * Fetches or creates the request log and marks the start of the policy fields, so every
     * evaluation logs under the same separator.
     */
    private AppRequestLog requestLog(RequestContext rc) {
        AppRequestLog requestLog = AppRequestLog.getOrAdd(rc);
        requestLog.set(POLICY_SEPARATOR, "P");
        return requestLog;
    }

    /**
     * Returns null when there is nothing to evaluate and AccessResult.NONE when the object has no
     * active policies, so callers can tell the two apart. Uses getActivePolicies, while the
     * policyable-list path uses getPolicies with a true flag.
     */
    private AccessResult eval(RequestContext rc,
            Policyable policyable,
            AuthorizationPolicyParam policyParam) {
        if (policyable == null) {
            return null;
        }
        AuthorizationPolicyManager policyManager = AuthorizationPolicyManager.get(rc);
        List<AuthorizationPolicy> policies = policyManager.getActivePolicies(rc, policyable);

        if (!Utils.isNullOrEmpty(policies)) {
            return evaluatePolicies(rc, policies, policyParam);
        }
        return AccessResult.NONE;
    }

    @Override
    public AccessResult evaluateAccess(RequestContext rc) {
        if (rc == null) {
            return null;
        }

        // The action and resource read from these params drive all three stages below.
        AuthorizationPolicyParam params = AuthorizationPolicyParamImpl.of(rc);

        //TODO Add resource identifiers to logging

        LOGGER.trace(rc, "Evaluating access for rc action = %s, resource = %s",
                params.getAction(), params.getResource());


        AccessResult sessionResult = Optional2.ofNullSafe(AuthenticationService.getUserSession(rc))
                .map(us -> eval(rc, us, params))
                .get();

        // Only an explicit denial from session policies ends evaluation here; any other session
        // result falls through to the action stage.
        if (AccessResult.isAccessDenied(sessionResult)) {
            return sessionResult;
        }

        AccessResult actionResult = eval(rc, params.getAction(), params);

        // Resource checks run only after the action stage allows; any other action result, null
        // included, is returned as is.
        if (!AccessResult.isAccessAllowed(actionResult)) {
            return actionResult;
        }

        Resource resource = params.getResource();

        if (resource != null) {
            //TODO cache it
            ResourceType resourceType = ResourceService.get(rc)
                    .getResourceType(rc, resource);

            AccessResult resourceAccessResult = evaluateResourceAccess(rc, resource, resourceType);
            // Two cases produce a combined result: a secured resource type, or a resource result
            // that denies. Otherwise the action result stands alone. For example, an unsecured
            // type whose policies allow returns just actionResult, while a denying policy on that
            // type yields the combined result.
            if (resourceAccessResult != null && (resourceType.isSecured() || AuthorizationResult.isAccessDenied(resourceAccessResult.getAuthorizationResult()))) {
                return new AccessResult.Impl(actionResult, resourceAccessResult);

            }
        }
        return actionResult;
    }

    @Override
    public AccessResult evaluateResourceAccess(RequestContext rc, Resource resource) {
        // Resolves the resource's type first, because evaluation uses the policies attached to the
        // type rather than to the resource.
        ResourceType resourceType = ResourceService.get(rc)
                .getResourceType(rc, resource);
        return evaluateResourceAccess(rc, resource, resourceType);
    }

    private AccessResult evaluateResourceAccess(RequestContext rc, Resource resource,
            ResourceType resourceType) {
        return eval(rc, resourceType,
                AuthorizationPolicyParamImpl.of(rc, resource));
    }

    @Override
    public AccessResult evaluateAccess(RequestContext rc, Authentication authentication, Action action, Resource resource) {
        // Arrays.asList keeps this fixed order; a null authentication turns both the user and the
        // session entries into null.
        List<Policyable> policyables = Arrays.asList(
                Utils.castOrNull(action, Policyable.class),
                Utils.castOrNull(authentication == null ? null : authentication.getAuthorizedUser(), Policyable.class),
                Utils.castOrNull(resource, Policyable.class),
                Utils.castOrNull(authentication == null ? null : authentication.getUserSession(), Policyable.class)
        );
        return evaluatePolicies(rc, policyables, authentication, action, resource);
    }

    private AccessResult evaluatePolicies(RequestContext rc, List<Policyable> policyables, Authentication authentication, Action action, Resource resource) {

        LOGGER.trace(rc, "Evaluating access for action = %s, resource = %s", action, resource);

        // When this guard holds, nothing is evaluated and the caller gets null rather than an
        // AccessResult.
        if (Utils.isAnyNull(rc) && Utils.isAnyNonNull(action, resource)) {
            return null;
        }

        AuthorizationPolicyManager policyManager = AuthorizationPolicyManager.get(rc);

        AppRequestLog requestLog = AppRequestLog.getOrAdd(rc);
        requestLog.set(POLICY_SEPARATOR, "P");

        List<AuthorizationPolicy> policies = policyManager.getPolicies(rc, policyables, true);

        AuthorizationPolicyParam params = new AuthorizationPolicyParamImpl(authentication, action, resource);

        return evaluatePolicies(rc, policies, params);
    }

    @Override
    public AccessResult evaluatePolicies(RequestContext rc, List<AuthorizationPolicy> policies) {
        // The params carry the current Authentication from AuthenticationService, with no action
        // or resource.
        return evaluatePolicies(rc, policies,
                new AuthorizationPolicyParamImpl(
                        AuthenticationService.get(rc).getAuthentication(rc)));
    }

    @Override
    public AccessResult evaluatePolicies(RequestContext rc, List<AuthorizationPolicy> policies,
            AuthorizationPolicyParam params) {
        AuthorizationPolicyManager policyManager = AuthorizationPolicyManager.get(rc);
        AuthorizationPolicyStatementManager policyStatementManager = AuthorizationPolicyStatementManager.get(rc);

        AppRequestLog requestLog = requestLog(rc);

        // Stays null when policies is null or empty. The result then wraps a null policy and
        // getPolicyResult for null, and the finally block logs nothing.
        PolicyEvaluationResult<AuthorizationPolicy> result = null;
        try {
            if (!Utils.isNullOrEmpty(policies)) {
                requestLog.add(POLICY_TOTAL_COUNT, policies.size());
                result = PolicyService.get(rc)
                        .evaluatePolicies(rc, policies, params, policyManager, policyStatementManager, true);
            }
            AuthorizationPolicy policy = NUtils.mapOrNull(result, PolicyEvaluationResult::getResultPolicy);
            return new AccessResult.Impl(policy, policyManager.getPolicyResult(rc, policy));
        } finally {
            if (result != null) {
                requestLog.append(POLICY_ID, result.getResultPolicy());
                if (result.getPolicyEvaluationMetrics() != null) {
                    PolicyEvaluationMetrics metrics = result.getPolicyEvaluationMetrics();
                    requestLog.add(POLICY_EVALUATION_TIME, metrics.getTotalEvaluationTimeMillis());
                    requestLog.add(POLICY_FAILED_COUNT, metrics.getFailedPolicyCount());
                    requestLog.add(POLICY_EVALUATED_COUNT, metrics.getEvaluatedPolicyCount());
                    requestLog.append(POLICY_RESULT, policyManager.getPolicyResult(rc, result.getResultPolicy()));
                }
                // Writes the whole request log, not just the policy fields, at trace level.
                LOGGER.trace(rc, requestLog.toLogString());
            }

        }
    }
}
