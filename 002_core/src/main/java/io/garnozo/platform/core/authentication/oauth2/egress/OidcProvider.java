/*
 * Extends an OAuth2 provider with an OIDC configuration address and a flag for whether sign-in may
 * create users; its FIELDS builds on the base resource fields rather than the named-resource ones.
 */
package io.garnozo.platform.core.authentication.oauth2.egress;

import io.garnozo.platform.core.resource.Resource;

public interface OidcProvider extends OAuth2Provider {

    interface Fields<Q extends OidcProvider> extends Resource.Fields<Q> {
        class I implements OidcProvider.Fields<OidcProvider> {
            private I() {
            }
        }
    }
    OidcProvider.Fields.I FIELDS = new OidcProvider.Fields.I();

    String getOidcConfigurationUrl();

    boolean isUserCreationAllowed();

}
