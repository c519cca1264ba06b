/*
 * Describes a named authentication provider that points to its provider type by id. The shared
 * config lets a raw value be parsed into a provider through the manager bound to the request.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

public interface AuthenticationProvider extends ResourceWithName {

  Fields.I FIELDS = new Fields.I();
  /**
   * The parser turns the raw value into a string, or null, and looks it up as a resource in the
   * request's AuthenticationProviderManager. The Optional2 chain starts from a manager that may be
   * absent.
   */
  ParamConfig<AuthenticationProvider> PC_AUTHENTICATION_PROVIDER_BY_ID =
      new ParamConfig.Builder<AuthenticationProvider>()
          .setTypeClass(AuthenticationProvider.class)
          .setParser(
              (c, o) ->
                  Optional2.ofNullSafe(AuthenticationProviderManager.get(c))
                      .mapFirstNonNull(m -> m.getResource(c, Strings.valueOrNull(o)))
                      .get())
          .build();

  String getAuthenticationProviderTypeId();

  interface Fields<Q extends AuthenticationProvider> extends ResourceWithName.Fields<Q> {

    class I implements Fields<AuthenticationProvider> {
      private I() {}
    }
  }
}
