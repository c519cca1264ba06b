/*
 * Stores, for one user, a refresh token obtained from an outgoing OAuth2 provider, and defines the
 * userId and oAuth2ProviderId query fields so managers can filter tokens by owner and provider.
 * The public accessors in Fields wrap private field definitions held by the single FIELDS
 * instance, so callers go through userId() and oAuth2ProviderId() rather than the constants.
 */
package io.garnozo.platform.core.authentication.oauth2.egress;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

public interface OAuth2RefreshToken extends Resource {

    interface Fields<Q extends OAuth2RefreshToken> extends Resource.Fields<Q> {

        /**
         * Passes the shared definition held on FIELDS through field, which re-types it for the
         * subtype Q.
         */
        default QueryField<Q> userId() {
            return field(OAuth2RefreshToken.FIELDS.USER_ID);
        }

        default QueryField<Q> oAuth2ProviderId() {
            return field(OAuth2RefreshToken.FIELDS.OAUTH2_PROVIDER_ID);
        }

        class I implements OAuth2RefreshToken.Fields<OAuth2RefreshToken> {
            private I() {
            }

            /**
             * Allows only equality and IN filters; the value function reads getUserId from each
             * candidate and returns null for a null candidate.
             */
            private final QueryField<OAuth2RefreshToken> USER_ID = new QueryFieldBuilder<OAuth2RefreshToken>()
                .setName("userId")
                .setQueryableClass(OAuth2RefreshToken.class)
                .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
                .setValueFunction((c, q) -> q != null ? q.getUserId() : null)
                .build();

            /**
             * Same shape as USER_ID, but keyed on the provider id.
             */
            private final QueryField<OAuth2RefreshToken> OAUTH2_PROVIDER_ID = new QueryFieldBuilder<OAuth2RefreshToken>()
                .setName("oAuth2ProviderId")
                .setQueryableClass(OAuth2RefreshToken.class)
                .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
                .setValueFunction((c, q) -> q != null ? q.getOAuth2ProviderId() : null)
                .build();
        }

    }
    OAuth2RefreshToken.Fields.I FIELDS = new OAuth2RefreshToken.Fields.I();


    String getUserId();

    String getOAuth2ProviderId();

    String getRefreshToken();

}
