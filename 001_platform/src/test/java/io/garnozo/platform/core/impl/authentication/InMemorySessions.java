/*
 * Test helper that casts the configured AuthenticationService to AuthenticationServiceImpl and
 * works on its session map directly. open logs in a new BASIC session for shared_web, end closes a
 * given session, and ids returns the key set of getAuthentications.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.request.RequestContext;

import java.util.Set;

/**
 * Opens, ends and lists the user sessions that AuthenticationServiceImpl keeps in memory, as its
 * logins and logouts do.
 */
public final class InMemorySessions {

    private InMemorySessions() {
    }

    /**
     * The two null arguments go to authenticationWithNewSession as given, and only the session of
     * the result is returned.
     */
    public static UserSession open(RequestContext rc) {
        return service(rc).authenticationWithNewSession(rc, Apps.Enum.shared_web, null, null, AuthenticationTypes.BASIC)
                .getUserSession();
    }

    public static void end(RequestContext rc, UserSession userSession) {
        service(rc).endUserSession(rc, userSession);
    }

    public static Set<String> ids(RequestContext rc) {
        return service(rc).getAuthentications().keySet();
    }

    /**
     * The cast throws ClassCastException if the configured service is not
     * AuthenticationServiceImpl.
     */
    private static AuthenticationServiceImpl service(RequestContext rc) {
        return (AuthenticationServiceImpl) AuthenticationService.get(rc);
    }
}
