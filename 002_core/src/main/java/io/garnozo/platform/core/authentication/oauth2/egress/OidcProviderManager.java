/*
 * Declares the manager for OIDC providers, which is found per request through BINDING. Besides the
 * usual resource handling, it must return a provider's OIDC configuration as an external resource.
 */
package io.garnozo.platform.core.authentication.oauth2.egress;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface OidcProviderManager extends ResourceManager<OidcProvider> {

    BindingType<OidcProviderManager> BINDING = BindingType.of(OidcProviderManager.class);

    static OidcProviderManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    ResourceExternal getOidcConfiguration(RequestContext rc, OidcProvider oidcProvider);

}
