/*
 * Declares the manager for outgoing OAuth2 providers, which is found per request through BINDING.
 * It also builds the callback address that a provider redirects to after login.
 */
package io.garnozo.platform.core.authentication.oauth2.egress;

import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface OAuth2ProviderManager extends ResourceManager<OAuth2Provider> {

    BindingType<OAuth2ProviderManager> BINDING = BindingType.of(OAuth2ProviderManager.class);

    static OAuth2ProviderManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    /**
     * Only OIDC providers get a redirect address; any other provider yields null. The address is
     * the authentication app's base URL, then /authentication/oidc-login/, then the provider id,
     * so base B and id P give B/authentication/oidc-login/P.
     */
    default String getRedirectUrl(RequestContext rc, OAuth2Provider oAuth2Provider) {
        if (oAuth2Provider instanceof OidcProvider) {
            String appBaseUrl = ApplicationManager.get(rc).getBaseUrl(rc, Apps.Enum.authentication);
            return String.format("%s/authentication/oidc-login/%s", appBaseUrl, Resource.idOrNull(oAuth2Provider));
        }
        return null;
    }

}
