/*
 * Defines the built-in authentication provider types as enum constants. Each constant turns a
 * short code into a resource id of the provider-type resource type and uses its constant name as
 * its name.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.AuthenticationProviderType;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;

public interface AuthenticationProviderTypes {
    ResourceType RT = ResourceTypes.AUTHN_PROVIDER_TYPE;

    enum Enum implements AuthenticationProviderType {
        S2S("1"),
        OAUTH2_REFRESH_TOKEN("2"),
        BASIC_AUTH("3"),
        BEARER_TOKEN("4"),
        FLEX_TOKEN("5"),
        OAUTH2_CLIENT_CREDENTIALS("6");

        private final String id;

        Enum(String id) {
            // getId returns this derived resource id, not the bare code such as "2".
            this.id = RT.getResourceId(id);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name();
        }
    }
}
