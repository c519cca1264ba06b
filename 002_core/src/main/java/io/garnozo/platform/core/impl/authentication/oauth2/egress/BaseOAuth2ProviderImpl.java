/*
 * Holds the settings of an outbound OAuth2 client: the provider type id, client id and secret,
 * authorization, token and audience URLs, scope and name. A builder collects them, and the
 * constructor copies them into final fields, so an instance cannot change once built. When the
 * builder leaves the client id or secret null, the constructor reads them from configuration
 * properties keyed by the resource id. The builder is self-typed: every setter returns the
 * concrete subclass builder through thisBuilder, so chained calls keep the subclass type.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.AuthenticationProviderType;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Value;

class BaseOAuth2ProviderImpl extends JavaResource implements OAuth2Provider {

    private final String authenticationProviderTypeId;
    private final String clientId;
    private final String clientSecret;
    private final String authorizationUrl;
    private final String tokenUrl;
    private final String audienceUrl;
    private final String scope;
    private final String name;

    protected BaseOAuth2ProviderImpl(final Builder<?> builder) {
        super(builder);

        authenticationProviderTypeId = builder.authenticationProviderTypeId;
        // A null client id from the builder falls back to the configuration property named by the
        // resource id plus ".client.id". For id "acme" that is "acme.client.id". getId() is called
        // only after super(builder) has run.
        clientId = Optional2.ofNullSafe(builder.clientId).orElseGet(() -> RynsConfiguration.get().getProperty(getId() + ".client.id"));
        // The secret uses the same fallback as the client id. For id "acme" the property is
        // "acme.client.secret".
        clientSecret = Optional2.ofNullSafe(builder.clientSecret).orElseGet(() -> RynsConfiguration.get().getProperty(getId() + ".client.secret"));
        authorizationUrl = builder.authorizationUrl;
        tokenUrl = builder.tokenUrl;
        audienceUrl = builder.audienceUrl;
        scope = builder.scope;
        name = builder.name;
    }

    @Override
    public String getAuthenticationProviderTypeId() {
        return authenticationProviderTypeId;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getClientSecret() {
        return clientSecret;
    }

    @Override
    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    @Override
    public String getTokenUrl() {
        return tokenUrl;
    }

    @Override
    public String getAudienceUrl() {
        return audienceUrl;
    }

    @Override
    public String getScope() {
        return scope;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * B is the concrete builder type. Subclasses close it over themselves, as
     * OAuth2ProviderImpl.Builder does, and implement thisBuilder to return this, so each setter
     * can return B.
     */
    protected static abstract class Builder<B extends Builder<?>> extends JavaResource.Builder {

        private String authenticationProviderTypeId;
        private String clientId;
        private String clientSecret;
        private String authorizationUrl;
        private String tokenUrl;
        private String audienceUrl;
        private String scope;
        private String name;

        protected Builder(final ResourceType resourceType, final String instanceId) {
            super(resourceType, instanceId);
        }

        public B setAuthenticationProviderType(final AuthenticationProviderType authenticationProviderType) {
            // Only the type's id string is kept, through Resource.idOrNull, and that string is
            // what getAuthenticationProviderTypeId later returns.
            authenticationProviderTypeId = Resource.idOrNull(authenticationProviderType);
            return thisBuilder();
        }

        /**
         * The Value is read once, here at call time, and passing a null Value throws
         * NullPointerException. The plain String overload does the actual store.
         */
        public B setClientId(final Value<String> clientId) {
            return setClientId(clientId.get());
        }

        public B setClientId(final String clientId) {
            this.clientId = clientId;
            return thisBuilder();
        }

        /**
         * Like setClientId, the Value is read at call time and delegated to the String overload.
         */
        public B setClientSecret(final Value<String> clientSecret) {
            return setClientSecret(clientSecret.get());
        }

        public B setClientSecret(final String clientSecret) {
            this.clientSecret = clientSecret;
            return thisBuilder();
        }

        public B setAuthorizationUrl(final String authorizationUrl) {
            this.authorizationUrl = authorizationUrl;
            return thisBuilder();
        }

        public B setTokenUrl(final String tokenUrl) {
            this.tokenUrl = tokenUrl;
            return thisBuilder();
        }

        public B setAudienceUrl(final String audienceUrl) {
            this.audienceUrl = audienceUrl;
            return thisBuilder();
        }

        public B setScope(final String scope) {
            this.scope = scope;
            return thisBuilder();
        }

        public B setName(final String name) {
            this.name = name;
            return thisBuilder();
        }

        /**
         * Every setter returns the result of this method, so it must return this builder and not a
         * new one.
         */
        protected abstract B thisBuilder();
    }
}
