/*
 * Binds the resource manager for authentication provider types to a request. Providers use it to
 * resolve their type id.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface AuthenticationProviderTypeManager
    extends ResourceManager<AuthenticationProviderType> {
  BindingType<AuthenticationProviderTypeManager> BINDING =
      BindingType.of(AuthenticationProviderTypeManager.class);

  /**
   * Returns whatever manager ResourceManagers has bound for this binding type on the request.
   */
  static AuthenticationProviderTypeManager get(final RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }
}
