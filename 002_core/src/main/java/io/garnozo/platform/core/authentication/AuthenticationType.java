/*
 * Declares the resource for a kind of authentication, identified by a slug, with one shared FIELDS
 * instance for queries.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.resource.template.ResourceWithSlug;

public interface AuthenticationType extends ResourceWithSlug {

  Fields.I FIELDS = new Fields.I();

  interface Fields<Q extends AuthenticationType> extends ResourceWithSlug.Fields<Q> {
    class I implements Fields<AuthenticationType> {
      private I() {}
    }
  }
}
