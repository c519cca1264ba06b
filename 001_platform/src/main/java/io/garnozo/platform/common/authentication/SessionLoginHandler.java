/*
 * Signs a request in from an auth token and redirects. Validation requires a non-empty token.
 * Processing authenticates the token through the authentication service; on success it sets the
 * auth token cookie and redirects to the decoded referrer. On failure it redirects to the login
 * URL built with that referrer and adds a failure code. Its static helpers for decoding the
 * referrer and setting the cookie are also used by LoginHandler and ProxyAsHandler.
 */
package io.garnozo.platform.common.authentication;

import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Constants;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;
import io.garnozo.platform.web.httpserver.CookieBuilder;
import io.garnozo.platform.web.httpserver.RedirectResponse;
import io.garnozo.platform.web.util.WebUtils;

@HandlerBinding(SessionLogin.In.class)
public class SessionLoginHandler implements SimpleHandler<SessionLogin.In, SessionLogin.Out> {

  private static final Logger LOGGER = Logger.getLogger(SessionLoginHandler.class);

  @Override
  public void doValidate(RequestContext rc, SessionLogin.In in, Output.Buildable<SessionLogin.Out> out) {
    if (Strings.isNullOrEmpty(in.token.get())) {
      out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "sessionId");
    }
  }

  @Override
  public void doProcess(RequestContext rc, SessionLogin.In in, Output.Buildable<SessionLogin.Out> out) {
    // The token is offered to the service under the same name as the cookie that
    // setAuthTokenCookie writes, so that cookie's value is what this handler expects back.
    AuthenticationData authenticationData = new AuthData(in.token.get());
    Authentication authentication = AuthenticationService.get(rc).authenticate(rc, authenticationData);
    String referrer = decodeReferrer(in.referrer.get());
    if (authentication != null) {
      setAuthTokenCookie(rc, authentication);
      out.body.set(new Rs(referrer));
      out.addSuccessResponseCode(rc, in);
    } else {
      // Even on failure the reply redirects, to the login URL built from the decoded referrer
      // rather than to the referrer itself.
      out.body.set(new Rs(AuthenticationService.get(rc).getLoginUrl(rc, referrer)));
      out.addFailureResponseCode(rc, in);
    }
  }

  /**
   * Null and empty input both give null; any other value goes through
   * Constants.Auth.LOGIN_REFERRER.rightToLeft.
   */
  public static String decodeReferrer(String referrer) {
    return !Strings.isNullOrEmpty(referrer) ? Constants.Auth.LOGIN_REFERRER.rightToLeft(referrer) : null;
  }

  private static class Rs implements SessionLogin.Out, RedirectResponse {

    private final String redirectUrl;

    Rs(String redirectUrl) {
      this.redirectUrl = redirectUrl;
    }

    @Override public String getRedirectUrl(RequestContext rc) {
      return redirectUrl;
    }
  }

  /**
   * Answers only the auth token name with the stored token and returns null for every other name.
   */
  private static class AuthData implements AuthenticationData {

    private final String authToken;

    AuthData(String authToken) {
      this.authToken = authToken;
    }

    @Override
    public <T> T getValue(RequestContext rc, String name, Param<T> param) {
      return "io.garnozo.platform.authentication.token".equals(name) ? Utils.castOrNull(authToken) : null;
    }
  }

  /**
   * Gets the token for the given authentication from the service, adds it as a cookie on path "/"
   * with the configured max age, and returns the token, which callers use as the session id.
   */
  public static String setAuthTokenCookie(RequestContext rc, Authentication authentication) {
    return Optional2.ofNullSafe(authentication).map(s -> {
      AuthenticationService as = AuthenticationService.get(rc);
      return as.getAuthToken(rc, s);
    }).accept(t -> WebUtils.addCookie(rc,
        new CookieBuilder("io.garnozo.platform.authentication.token", t)
            .setMaxAge(Constants.Auth.AUTH_TOKEN_COOKIE_MAX_AGE)
            .setPath("/")
            .build()
    )).get();
  }

}
