/*
 * An immutable OIDC provider that adds a configuration URL and a user-creation flag to the base
 * OAuth2 provider fields. It is assembled through its fluent Builder, whose build call copies the
 * collected values in.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.oauth2.egress.OidcProvider;
import io.garnozo.platform.core.resource.ResourceType;

public class OidcProviderImpl
        extends BaseOAuth2ProviderImpl
        implements OidcProvider {

    private final String oidcConfigurationUrl;
    private final boolean userCreationAllowed;

    public static Builder builder(ResourceType resourceType, String instanceId) {
        return new Builder(resourceType, instanceId);
    }

    /**
     * Values are copied once, so later builder calls do not change an already built provider.
     */
    private OidcProviderImpl(Builder builder) {
        super(builder);
        this.oidcConfigurationUrl = builder.oidcConfigurationUrl;
        this.userCreationAllowed = builder.userCreationAllowed;
    }

    @Override
    public String getOidcConfigurationUrl() {
        return oidcConfigurationUrl;
    }

    @Override
    public boolean isUserCreationAllowed() {
        return userCreationAllowed;
    }

    /**
     * Self-typed so that base-class setters return this Builder for chaining. Unless set, the URL
     * stays null and user creation stays false.
     */
    public static class Builder extends BaseOAuth2ProviderImpl.Builder<Builder> {

        private String oidcConfigurationUrl;
        private boolean userCreationAllowed;

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public OidcProviderImpl build() {
            return new OidcProviderImpl(this);
        }

        public Builder setOidcConfigurationUrl(String oidcConfigurationUrl) {
            this.oidcConfigurationUrl = oidcConfigurationUrl;
            return this;
        }

        public Builder setUserCreationAllowed(boolean userCreationAllowed) {
            this.userCreationAllowed = userCreationAllowed;
            return this;
        }

        /**
         * Lets the base Builder's setters return the subclass type.
         */
        @Override
        protected Builder thisBuilder() {
            return this;
        }
    }
}
