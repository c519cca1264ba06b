/*
 * Collects the users and session for one authentication, then build() hands the builder itself to
 * AuthenticationImpl, which reads each value through the getters. The public setters chain.
 * setUserSession and getAuditedUser are package-private, so only this package can attach a session
 * or read the audited user.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.user.User;

public class AuthenticationBuilder {
    private User authenticatedUser;
    private User authorizedUser;
    private User auditedUser;

    private UserSession userSession;

    public AuthenticationBuilder() {
    }

    public AuthenticationBuilder setAuthenticatedUser(User authenticatedUser) {
        this.authenticatedUser = authenticatedUser;
        return this;
    }

    public AuthenticationBuilder setAuditedUser(User auditedUser) {
        this.auditedUser = auditedUser;
        return this;
    }

    public AuthenticationBuilder setAuthorizedUser(User authorizedUser) {
        this.authorizedUser = authorizedUser;
        return this;
    }

    AuthenticationBuilder setUserSession(UserSession userSession) {
        this.userSession = userSession;
        return this;
    }

    /**
     * AuthenticationImpl reads the values while it is being constructed, so setting fields on this
     * builder afterwards does not change an instance that is already built.
     */
    public AuthenticationImpl build() {
        return new AuthenticationImpl(this);
    }

    public User getAuthenticatedUser() {
        return authenticatedUser;
    }

    public User getAuthorizedUser() {
        return authorizedUser;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    User getAuditedUser() {
        return auditedUser;
    }
}
