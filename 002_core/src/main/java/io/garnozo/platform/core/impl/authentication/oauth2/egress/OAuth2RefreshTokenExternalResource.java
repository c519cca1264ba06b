/*
 * Exposes a refresh-token record held outside this code as an OAuth2RefreshToken, reading the user
 * id, provider id and token string as attributes named after the getters. Instances are made only
 * through the static of factory, since the constructor is private.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2RefreshToken;
import io.garnozo.platform.core.repository.ExternalResource;
import io.garnozo.platform.core.resource.ResourceExternal;

@SuppressWarnings("unused")
public class OAuth2RefreshTokenExternalResource extends ExternalResource implements OAuth2RefreshToken {

    public static OAuth2RefreshTokenExternalResource of(final ResourceExternal resourceExternal) {
        return new OAuth2RefreshTokenExternalResource(resourceExternal);
    }

    private OAuth2RefreshTokenExternalResource(final ResourceExternal resourceExternal) {
        super(resourceExternal);
    }

    @Override
    public String getUserId() {
        // The record links a user to a provider by plain id strings, not by resolved objects.
        return get("userId");
    }

    @Override
    public String getOAuth2ProviderId() {
        return get("oAuth2ProviderId");
    }

    @Override
    public String getRefreshToken() {
        return get("refreshToken");
    }
}
