/*
 * Lets an authenticated caller act as another user. Validation requires a resolved target user.
 * Processing creates a new session that keeps the authenticated and audited users of the current
 * authentication, makes the target the authorized user, and marks the session as impersonation.
 * The new session's token is set as a cookie, and its value is returned as the session id.
 */
package io.garnozo.platform.common.authentication;

import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.impl.authentication.AuthenticationServiceImpl;
import io.garnozo.platform.core.impl.authentication.AuthenticationTypes;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;

@HandlerBinding(ProxyAs.In.class)
public class ProxyAsHandler implements SimpleHandler<ProxyAs.In, ProxyAs.Out> {

  @Override
  public void doValidate(RequestContext rc, ProxyAs.In in, Output.Buildable<ProxyAs.Out> out) {
    if (in.getAuthorizedUser() == null) {
      out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD,
          "authorizedUser");
    }
  }

  @Override
  public void doProcess(RequestContext rc, ProxyAs.In in, Output.Buildable<ProxyAs.Out> out) {
    AuthenticationService as = AuthenticationService.get(rc);
    Authentication authentication = as.getAuthentication(rc);

    // Without a current authentication there is no caller to carry over, so the request fails.
    // With one, the service is cast to AuthenticationServiceImpl, which throws ClassCastException
    // for any other implementation.
    if (authentication != null) {
      // A new session of the caller, authorized as the asked user.
      String sessionId = SessionLoginHandler.setAuthTokenCookie(rc, ((AuthenticationServiceImpl) as).authenticationWithNewSession(rc,
          authentication.getAuthenticatedUser(), in.getAuthorizedUser(), authentication.getAuditedUser(), AuthenticationTypes.IMPERSONATION));
      out.body.set(new Resp(sessionId));
      out.addSuccessResponseCode(rc, in);
    } else {
      out.addFailureResponseCode(rc, in, "Un-authenticated request");
    }
  }

  static class Resp implements ProxyAs.Out {

    private final String sessionId;

    private Resp(String sessionId) {
      this.sessionId = sessionId;
    }

    @Override
    public String getSessionId() {
      return sessionId;
    }

  }

}
