/*
 * Binds the resource manager for authentication providers to a request. It also builds, for one
 * provider and application, the authorization header and the login URL. The provider's type comes
 * from the separately bound type manager, so both managers must be bound for the same request.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface AuthenticationProviderManager extends ResourceManager<AuthenticationProvider> {

  BindingType<AuthenticationProviderManager> BINDING = BindingType.of(AuthenticationProviderManager.class);

  static AuthenticationProviderManager get(final RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  String getAuthorizationHeader(
      final RequestContext rc,
      final AuthenticationProvider authenticationProvider,
      final Application application);

  /**
   * The provider must not be null, because its type id is read directly.
   */
  default AuthenticationProviderType getAuthenticationProviderType(
      final RequestContext rc, final AuthenticationProvider authenticationProvider) {

    // Looks up the type by the provider's stored type id, using the type manager bound to the same
    // request context.
    return AuthenticationProviderTypeManager.get(rc)
        .getResource(rc, authenticationProvider.getAuthenticationProviderTypeId());
  }

  String getLoginUrl(
      final RequestContext rc,
      final AuthenticationProvider authenticationProvider,
      final Application application,
      final String redirectUrl);
}
