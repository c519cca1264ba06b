/*
 * Exposes a provider record held outside this code as an OAuth2Provider. Each getter reads one
 * named attribute through ExternalResource.get. The constructor is private, so instances are made
 * only through the static of factory, which OAuth2ProviderManagerImpl passes as a method reference
 * when it registers the remote repository.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.repository.ExternalResource;
import io.garnozo.platform.core.resource.ResourceExternal;

@SuppressWarnings("unused")
public class OAuth2ProviderExternalResource extends ExternalResource implements OAuth2Provider {

    public static OAuth2ProviderExternalResource of(final ResourceExternal resourceExternal) {
        return new OAuth2ProviderExternalResource(resourceExternal);
    }

    private OAuth2ProviderExternalResource(final ResourceExternal resourceExternal) {
        super(resourceExternal);
    }

    @Override
    public String getClientId() {
        // Attribute keys are string literals equal to the property names. They must match the keys
        // in the external record, or the getter returns whatever get yields for an absent key.
        return get("clientId");
    }

    @Override
    public String getClientSecret() {
        return get("clientSecret");
    }

    @Override
    public String getAuthorizationUrl() {
        return get("authorizationUrl");
    }

    @Override
    public String getTokenUrl() {
        return get("tokenUrl");
    }

    @Override
    public String getAudienceUrl() {
        return get("audienceUrl");
    }

    @Override
    public String getScope() {
        return get("scope");
    }

    @Override
    public String getName() {
        return get("name");
    }

    @Override
    public String getAuthenticationProviderTypeId() {
        return get("authenticationProviderTypeId");
    }
}
