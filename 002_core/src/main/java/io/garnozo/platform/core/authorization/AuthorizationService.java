/*
 * Entry point for access decisions, resolved per request from the registered services. Decisions
 * arrive as AccessResult values, for the current request, a resource, an explicit
 * authentication/action/resource triple, a user, or a given policy list. The default methods
 * reduce to the abstract evaluations by filling in the current authentication or turning a result
 * into a boolean.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionGroup;
import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.List;

public interface AuthorizationService extends Service {
	public static ServiceType<AuthorizationService> BINDING_TYPE = ServiceType.of(AuthorizationService.class);

	public static AuthorizationService get(RequestContext rc) {
		return Services.get(rc, BINDING_TYPE);
	}

	public AccessResult evaluateAccess(RequestContext rc);

	/**
	 * A null result from evaluateAccess, or one without an allowed result, gives false.
	 */
	public default boolean isAuthorized(RequestContext rc) {
		return Optional2.ofNullSafe(evaluateAccess(rc))
			.map(AccessResult::isAccessAllowed)
			.orElse(false);
	}

	public AccessResult evaluateResourceAccess(RequestContext rc, Resource resource);

	public AccessResult evaluateAccess(RequestContext rc, Authentication authentication, Action action, Resource resource);

	/**
	 * Fills in the authentication from the request's AuthenticationService, so that service must
	 * be available in the context.
	 */
	public default AccessResult evaluateAccess(RequestContext rc, Action action, Resource resource) {
		return evaluateAccess(rc, AuthenticationService.get(rc).getAuthentication(rc), action, resource);
	}

	/**
	 * Variant that also takes the action groups to consider with the action.
	 */
	public AccessResult evaluateAuthorizedUserAccess(RequestContext rc, User user, Action action, Collection<ActionGroup> actionGroups, Resource resource);

	public AccessResult evaluateAuthorizedUserAccess(RequestContext rc, User user, Action action, Resource resource);

	public AccessResult evaluatePolicies(RequestContext rc, List<AuthorizationPolicy> policies);

	/**
	 * Variant that evaluates the given policies against an explicit parameter rather than one
	 * derived from the request.
	 */
	public AccessResult evaluatePolicies(RequestContext rc, List<AuthorizationPolicy> policies, AuthorizationPolicyParam param);
}
