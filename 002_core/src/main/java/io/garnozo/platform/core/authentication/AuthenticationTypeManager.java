/*
 * Binds the manager for authentication types to a request and finds a type by its slug. The slug
 * comparison ignores case.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface AuthenticationTypeManager extends ResourceManager<AuthenticationType> {
  BindingType<AuthenticationTypeManager> BINDING = BindingType.of(AuthenticationTypeManager.class);

  static AuthenticationTypeManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  /**
   * Returns the one type whose slug matches authType ignoring case, so a slug of "Password" is
   * found with "password". It queries through findOne with a single slug filter.
   */
  default AuthenticationType getAuthenticationType(final RequestContext rc, final String authType) {
    return this.findOne(rc, SimpleQueryFilter.queryFilter(AuthenticationType.FIELDS.slug(), FilterOps.STRING_EQUALS_IGNORE_CASE, authType));
  }
}
