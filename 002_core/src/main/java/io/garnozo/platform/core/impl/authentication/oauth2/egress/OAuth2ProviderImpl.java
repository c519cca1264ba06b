/*
 * Concrete outbound OAuth2 provider that turns its own settings into an HTTP Authorization header
 * value. It builds nothing beyond the base class; its Builder only fixes the self-type and creates
 * the instance. To produce the header, it checks the provider type, runs an OAuth2TokenGet request
 * through InputHandler with itself as the provider and client_credentials as the grant, then joins
 * the token type and access token from the response body.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.authentication.oauth2.OAuth2GrantTypes;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.impl.authentication.AuthenticationProviderTypes;
import io.garnozo.platform.core.impl.authentication.AuthorizationHeader;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Optional2;

public class OAuth2ProviderImpl extends BaseOAuth2ProviderImpl implements OAuth2Provider, AuthorizationHeader {

    private static final Logger LOGGER = Logger.getLogger(OAuth2ProviderImpl.class);

    public static OAuth2ProviderImpl.Builder builder(final ResourceType resourceType, final String instanceId) {
        return new OAuth2ProviderImpl.Builder(resourceType, instanceId);
    }

    private OAuth2ProviderImpl(final OAuth2ProviderImpl.Builder builder) {
        super(builder);
    }

    @Override
    public String getAuthorizationHeader(final RequestContext rc, final Application application) {
        // Only the OAUTH2_CLIENT_CREDENTIALS provider type is handled. Any other type id,
        // including null, is logged as an error and yields null instead of a header.
        if (!AuthenticationProviderTypes.Enum.OAUTH2_CLIENT_CREDENTIALS.getId().equals(getAuthenticationProviderTypeId())) {
            LOGGER.error(rc, "Unsupported AuthenticationProviderType: %s for oAuth2Provider: %s", getAuthenticationProviderTypeId(), this);
            return null;
        }

        // The token request gets this provider and the client_credentials grant. The code and
        // noCache parameters are left unset.
        final Optional2<Output<OAuth2TokenGet.Out>> tokenRes = InputHandler.handleRequest(rc, new OAuth2TokenGet.In(), r -> {
            r.oAuth2Provider.set(this);
            r.oAuth2GrantType.set(OAuth2GrantTypes.Enum.client_credentials);
        });

        // Token type and access token are joined by one space: tokenType "Bearer" with accessToken
        // "abc123" gives "Bearer abc123".
        return tokenRes.map(Output::getBody).map(t -> t.getTokenType() + " " + t.getAccessToken()).get();
    }

    /**
     * Closes the base builder's type parameter over itself, so inherited setters return this
     * Builder and build() can follow them directly.
     */
    public static class Builder extends BaseOAuth2ProviderImpl.Builder<Builder> {

        private Builder(final ResourceType resourceType, final String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public OAuth2ProviderImpl build() {
            return new OAuth2ProviderImpl(this);
        }

        @Override
        protected Builder thisBuilder() {
            return this;
        }
    }
}
