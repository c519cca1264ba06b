/*
 * Marks a named resource as an OAuth2 grant type; FIELDS is its only query-field holder, because
 * the private constructor allows no instance outside OAuth2GrantType.
 */
package io.garnozo.platform.core.authentication.oauth2;

import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface OAuth2GrantType extends ResourceWithName {

    interface Fields<Q extends OAuth2GrantType> extends ResourceWithName.Fields<Q> {
        class I implements OAuth2GrantType.Fields<OAuth2GrantType> {
            private I() {
            }
        }
    }
    OAuth2GrantType.Fields.I FIELDS = new OAuth2GrantType.Fields.I();

}
