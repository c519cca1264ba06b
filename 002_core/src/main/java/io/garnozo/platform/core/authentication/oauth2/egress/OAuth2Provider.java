/*
 * Describes an outgoing OAuth2 identity provider as a named authentication provider, used when
 * this platform acts as the client. It holds the client credentials, the authorization, token and
 * audience endpoints, and the scope to request.
 */
package io.garnozo.platform.core.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.AuthenticationProvider;
import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface OAuth2Provider extends AuthenticationProvider, ResourceWithName {

    interface Fields<Q extends OAuth2Provider> extends ResourceWithName.Fields<Q> {
        class I implements OAuth2Provider.Fields<OAuth2Provider> {
            private I() {
            }
        }
    }
    OAuth2Provider.Fields.I FIELDS = new OAuth2Provider.Fields.I();

    String getClientId();

    String getClientSecret();

    String getAuthorizationUrl();

    String getTokenUrl();

    String getAudienceUrl();

    String getScope();

}
