/*
 * Read-only result of AuthenticationBuilder: it copies the four values once and falls back to the
 * authenticated user when no separate authorized or audited user was set.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.cache.Cacheable;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.Utils;

class AuthenticationImpl implements Authentication, Cacheable {
    private final User authenticatedUser;
    private final User authorizedUser;
    private final User auditedUser;
    private final UserSession userSession;

    AuthenticationImpl(AuthenticationBuilder builder) {
        this.authenticatedUser = builder.getAuthenticatedUser();
        this.authorizedUser = builder.getAuthorizedUser();
        this.auditedUser = builder.getAuditedUser();
        this.userSession = builder.getUserSession();
    }

    @Override
    public User getAuthenticatedUser() {
        return authenticatedUser;
    }

    @Override
    public User getAuthorizedUser() {
        // With authorizedUser left null, callers get the authenticated user, so a plain login acts
        // as itself.
        return Utils.firstNonNull(authorizedUser, authenticatedUser);
    }

    @Override
    public User getAuditedUser() {
        // The audited user falls back in the same way.
        return Utils.firstNonNull(auditedUser, authenticatedUser);
    }

    @Override
    public UserSession getUserSession() {
        return userSession;
    }
}
