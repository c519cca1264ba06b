/*
 * Describes a named OAuth2 client resource with a client id, a credential and an active flag;
 * FIELDS is its only query-field holder and adds no fields of its own.
 */
package io.garnozo.platform.core.authentication.oauth2;

import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface OAuth2Client extends ResourceWithName {

    interface Fields<Q extends OAuth2Client> extends ResourceWithName.Fields<Q> {
        class I implements OAuth2Client.Fields<OAuth2Client> {
            private I() {
            }
        }
    }
    OAuth2Client.Fields.I FIELDS = new OAuth2Client.Fields.I();


    String getClientId();

    String getClientCredential();

    boolean isActive();

}
