/*
 * Carries the authentication, action and resource that a policy statement is evaluated against;
 * all three are set once in the constructor and never change.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authorization.AuthorizationPolicyParam;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;

public class AuthorizationPolicyParamImpl implements AuthorizationPolicyParam {
    private final Authentication authentication;
    private final Action action;
    private final Resource resource;

    /**
     * Takes the resource from the request itself, so the param describes the current request as a
     * whole.
     */
    public static AuthorizationPolicyParamImpl of(RequestContext rc) {
        return of(rc, rc.getResource());
    }

    public static AuthorizationPolicyParamImpl of(RequestContext rc, Resource resource) {
        // Authentication is resolved through the request's AuthenticationService each time a param
        // is built, and the action comes from the request.
        Authentication authentication = AuthenticationService.get(rc).getAuthentication(rc);
        return new AuthorizationPolicyParamImpl(authentication, rc.getAction(), resource);
    }

    /**
     * Authentication only: action and resource stay null, so any statement reading them sees null.
     */
    public AuthorizationPolicyParamImpl(Authentication authentication) {
        this(authentication, null, null);
    }

    public AuthorizationPolicyParamImpl(Authentication authentication, Action action, Resource resource) {
        this.authentication = authentication;
        this.action = action;
        this.resource = resource;
    }

    @Override
    public Authentication getAuthentication() {
        return authentication;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public Resource getResource() {
        return resource;
    }
}
