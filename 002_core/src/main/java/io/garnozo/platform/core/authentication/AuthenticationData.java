/*
 * Supplies the named values of an authentication attempt, each read through the request context
 * and an optional parameter config.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.request.RequestContext;

public interface AuthenticationData {

  <T> T getValue(final RequestContext rc, final String key, final Param<T> param);

  default <T> T getValue(final RequestContext rc, final String key) {
    // Passes a null param, so the implementation reads the value without a parameter config.
    return this.getValue(rc, key, null);
  }

  default AuthenticationType getAuthenticationType() {
    return null;
  }
}
