/*
 * Lists the fixed OAuth2 grant types as enum constants, each named as the grant type itself, with
 * each id built from a short local number through the grant-types resource type.
 */
package io.garnozo.platform.core.authentication.oauth2;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;

public interface OAuth2GrantTypes {
    ResourceType RT = ResourceTypes.OAUTH2_GRANT_TYPES;

    enum Enum implements OAuth2GrantType {
        authorization_code("1"),
        refresh_token("2"),
        client_credentials("3");

        private String id;

        /**
         * Turns the local number into a full resource id through RT.getResourceId, for example "2"
         * for refresh_token.
         */
        Enum(String id) {
            this.id = RT.getResourceId(id);
        }

        @Override
        public String getName() {
            // Returns the constant's own name, so client_credentials reports "client_credentials".
            return name();
        }

        @Override
        public String getId() {
            return id;
        }
    }
}
