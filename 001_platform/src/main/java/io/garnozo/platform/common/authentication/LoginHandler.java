/*
 * Handles login requests in two stages that the framework runs through the step collections:
 * validation rejects a missing user name or password, and processing reuses an authentication
 * already tied to the request or else checks the supplied credentials as basic authentication. On
 * success the auth token is stored in a cookie through SessionLoginHandler, and the reply carries
 * the session id plus a redirect to the decoded referrer. On failure an invalid-credentials
 * validation code is added instead.
 */
package io.garnozo.platform.common.authentication;

import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authentication.AuthenticationType;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.impl.authentication.AuthenticationTypes;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;
import io.garnozo.platform.web.httpserver.RedirectResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@HandlerBinding(Login.In.class)
public class LoginHandler implements SteppableHandler<Login.In, Login.Out> {

  /**
   * Each collection holds one step that refers to this instance's private method, and the getters
   * hand back these same collections on every call.
   */
  private final Collection<HandlerStep<Login.In, Login.Out>> processingSteps =
      List.of(LoginHandler.this::process);
  private final Collection<HandlerStep<Login.In, Login.Out>> validationSteps =
      Collections.singleton(LoginHandler.this::validate);

  private void validate(RequestContext rc, Login.In in, Output.Buildable<Login.Out> response) {
    if (Strings.isAnyNullOrEmpty(in.getUserName(), in.getPassword())) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD,
          "username or password");
    }
  }

  private void process(RequestContext rc, Login.In in, Output.Buildable<Login.Out> response) {
    AuthenticationService as = AuthenticationService.get(rc);
    // An authentication already tied to the request takes priority, and the credentials are
    // checked only when there is none, so a signed-in caller has the cookie set again without the
    // password being checked.
    Authentication authentication = Utils.orElseGet(as.getAuthentication(rc),
        () -> as.authenticate(rc, new AuthData(in)));

    if (authentication == null) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_CREDENTIALS,
          "Invalid User/Credentials");
    } else {
      // The token returned by setAuthTokenCookie becomes the session id in the reply.
      String sessionId = SessionLoginHandler.setAuthTokenCookie(rc, authentication);
      response.body.set(new Resp(sessionId, in));
      response.addSuccessResponseCode(rc, in);
    }
  }

  @Override
  public Collection<HandlerStep<Login.In, Login.Out>> getValidationSteps() {
    return validationSteps;
  }

  @Override
  public Collection<HandlerStep<Login.In, Login.Out>> getProcessingSteps() {
    return processingSteps;
  }

  static class Resp implements Login.Out, RedirectResponse {

    private final String sessionId;
    private final String redirectUrl;

    private Resp(String sessionId, Login.In in) {
      this.sessionId = sessionId;
      // The referrer is decoded once, at construction; a null or empty referrer gives a null
      // redirect URL.
      this.redirectUrl = SessionLoginHandler.decodeReferrer(in.getReferrer());
    }

    @Override public String getRedirectUrl(RequestContext rc) {
      return redirectUrl;
    }

    @Override
    public String getSessionId() {
      return sessionId;
    }
  }

  /**
   * Hands the captured credentials to AuthenticationService.authenticate under the BASIC type,
   * answering only the two names checked below and null for any other name.
   */
  private static class AuthData implements AuthenticationData {

    private final String userName;
    private final String password;

    AuthData(Login.In in) {
      this.userName = in.getUserName();
      this.password = in.getPassword();
    }

    @Override
    public AuthenticationType getAuthenticationType() {
      return AuthenticationTypes.BASIC;
    }

    @Override
    public <T> T getValue(RequestContext rc, String name, Param<T> param) {
      if ("iam-user-name".equals(name)) {
        // castOrNull adapts the stored String to whatever type T the caller asks for.
        return Utils.castOrNull(userName);
      } else if ("iam-user-password".equals(name)) {
        return Utils.castOrNull(password);
      } else {
        return null;
      }
    }
  }

}
