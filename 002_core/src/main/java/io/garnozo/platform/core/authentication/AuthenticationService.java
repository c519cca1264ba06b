/*
 * Defines the request-scoped service that authenticates requests, logs them out, and builds login,
 * logout and authorization-header values. Static helpers reach the bound service, and through it
 * the current Authentication, its session and its authenticated user. Tokens come from the JWT
 * that getAuthJwt builds for an authentication.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.jwt.Jwt;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.Optional2;

public interface AuthenticationService extends Service {

  ServiceType<AuthenticationService> BINDING_TYPE = ServiceType.of(AuthenticationService.class);

  static AuthenticationService get(final RequestContext rc) {
    return Services.get(rc, BINDING_TYPE);
  }

  /**
   * Walks from the bound service to its current authentication and then to that authentication's
   * session. The chain starts from a service that may be absent.
   */
  static UserSession getUserSession(final RequestContext rc) {
    return Optional2.ofNullSafe(AuthenticationService.get(rc))
        .map(rc, AuthenticationService::getAuthentication)
        .map(Authentication::getUserSession)
        .get();
  }

  Authentication getAuthentication(final RequestContext rc) ;

  Authentication authenticate(final RequestContext rc, final AuthenticationData data);

  Authentication authenticateWithAuthData(final RequestContext rc, final AuthenticationData data);

  void logout(final RequestContext rc);

  String getLoginUrl(final RequestContext rc, final String redirectUrl);

  String getLogoutUrl(final RequestContext rc, final String redirectUrl);

  String getAuthorizationHeader(final RequestContext rc, final Application application);

  /**
   * Reads the authenticated user in a single lambda step, unlike getUserSession, which maps to the
   * authentication and to its session in separate steps.
   */
  static User getAuthenticatedUser(final RequestContext rc) {
    return Optional2.ofNullSafe(get(rc))
        .map(as -> as.getAuthentication(rc).getAuthenticatedUser())
        .get();
  }

  /**
   * Uses the request's current authentication and delegates to the two-argument form, which
   * encodes the JWT built by getAuthJwt.
   */
  default String getAuthToken(final RequestContext rc) {
    return this.getAuthToken(rc, this.getAuthentication(rc));
  }

  default String getAuthToken(final RequestContext rc, final Authentication authentication) {
    return this.getAuthJwt(rc, authentication).getEncodedToken();
  }

  Jwt parseAuthJwt(final RequestContext rc, final String token);

  Jwt getAuthJwt(final RequestContext rc, final Authentication authentication);
}
