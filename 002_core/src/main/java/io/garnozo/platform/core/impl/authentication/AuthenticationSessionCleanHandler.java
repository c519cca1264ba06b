/*
 * Handles AuthenticationSessionClean requests by pruning the authentication service's in-memory
 * map. Each entry whose session is no longer active, or whose session id appears in the request,
 * is removed, and the handler reports the map size before the sweep together with the removed
 * count. It depends on the bound AuthenticationService being AuthenticationServiceImpl, since
 * getAuthentications is defined there.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authentication.AuthenticationSessionClean;
import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.authentication.UserSessionManager;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Cleans up the in memory cache for active sessions
 */
@HandlerBinding(AuthenticationSessionClean.In.class)
public class AuthenticationSessionCleanHandler
        implements SimpleHandler<AuthenticationSessionClean.In, AuthenticationSessionClean.Out> {

    @Override
    public void doProcess(RequestContext rc, AuthenticationSessionClean.In in, Output.Buildable<AuthenticationSessionClean.Out> out) {
        // @formatter: off
        Map<String, AuthenticationImpl> authentications = getAuthenticationServiceImpl(rc).getAuthentications();
        // Taken before cleanup, so "10,3" in the log means 10 entries were present and 3 were
        // removed.
        int totalCount = authentications.size();
        int removedCount = cleanup(rc, in, authentications);
        out.body.set(new Rs(totalCount, removedCount));
        out.addSuccessResponseCode(rc, in);
        // @formatter: on
    }

    private int cleanup(RequestContext rc, AuthenticationSessionClean.In in, Map<String, AuthenticationImpl> authentications) {

        // Removing through the iterator is supported on the ConcurrentHashMap used by the service.
        // Entries added by request threads during the sweep may or may not be visited.
        Iterator<Map.Entry<String, AuthenticationImpl>> authItr = authentications.entrySet().iterator();
        int removedCount = 0;
        while (authItr.hasNext()) {
            Map.Entry<String, AuthenticationImpl> authImplEntry = authItr.next();
            AuthenticationImpl authenticationImpl = authImplEntry.getValue();
            // The inactive check runs first, and the id list is scanned only for sessions that are
            // still active.
            if (hasSessionEnded(rc, authenticationImpl) || isSessionIdMatch(authenticationImpl, in)) {
                authItr.remove();
                ++removedCount;
            }
        }
        return removedCount;
    }

    private boolean hasSessionEnded(RequestContext rc, AuthenticationImpl authenticationImpl) {
        UserSession userSession = authenticationImpl.getUserSession();
        return !UserSessionManager.get(rc).isActive(rc, userSession);
    }

    private boolean isSessionIdMatch(AuthenticationImpl authenticationImpl, AuthenticationSessionClean.In in) {
        UserSession userSession = authenticationImpl.getUserSession();
        String sessionId = userSession.getId();
        // An entry with no session id never matches the list.
        if(sessionId == null) return false;
        // A null id list is treated as empty, so only ended sessions are removed.
        Collection<String> sessionIds = Optional2.ofNullSafe(in.getSessionIds()).orElse(Collections.emptyList());
        return sessionIds.stream().anyMatch(toDeleteSid -> toDeleteSid.equals(sessionId));
    }

    public AuthenticationServiceImpl getAuthenticationServiceImpl(RequestContext rc) {
        // castOrNull yields null when the bound service is another implementation.
        return Utils.castOrNull(AuthenticationService.get(rc));
    }

    private static class Rs implements AuthenticationSessionClean.Out, Loggable {
        private final int cleanedCount;
        private final int totalCount;

        /**
         * The argument order is total, then cleaned, which is the reverse of the field order.
         */
        public Rs(int totalCount, int cleanedCount) {
            this.cleanedCount = cleanedCount;
            this.totalCount = totalCount;
        }

        @Override
        public int getCleanedCount() {
            return cleanedCount;
        }

        @Override
        public String toLogString() {
            // Logged as "total,cleaned", for example "10,3".
            return String.format("%d,%d", totalCount, cleanedCount);
        }
    }
}
