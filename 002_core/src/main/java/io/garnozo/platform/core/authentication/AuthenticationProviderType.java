/*
 * Declares the named resource that describes a kind of authentication provider, with one shared
 * FIELDS instance for its query fields.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface AuthenticationProviderType extends ResourceWithName {

  Fields.I FIELDS = new Fields.I();

  interface Fields<Q extends AuthenticationProviderType> extends ResourceWithName.Fields<Q> {

    class I implements Fields<AuthenticationProviderType> {
      private I() {}
    }
  }
}
