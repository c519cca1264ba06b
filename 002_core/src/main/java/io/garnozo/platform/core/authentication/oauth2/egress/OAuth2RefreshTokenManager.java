/*
 * Declares the manager for stored refresh tokens, which is found per request through BINDING. It
 * adds a lookup for the token that the signed-in user holds at a given provider.
 */
package io.garnozo.platform.core.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface OAuth2RefreshTokenManager extends ResourceManager<OAuth2RefreshToken> {



    BindingType<OAuth2RefreshTokenManager> BINDING = BindingType.of(OAuth2RefreshTokenManager.class);

    static OAuth2RefreshTokenManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    /**
     * Joins with and two equality filters, one on the authenticated user's id and one on the
     * provider's id, and returns what findOne gives. It needs an authenticated user in rc and a
     * non-null provider, because both are dereferenced directly.
     */
    default OAuth2RefreshToken getCurrentUserRefreshToken(RequestContext rc, OAuth2Provider provider) {
        return findOne(rc, SimpleQueryFilter.equal(OAuth2RefreshToken.FIELDS.userId(), AuthenticationService.get(rc).getAuthentication(rc).getAuthenticatedUser().getId()).and(SimpleQueryFilter.equal(OAuth2RefreshToken.FIELDS.oAuth2ProviderId(), provider.getId())));
    }

}
