/*
 * Defines the fixed user role types as enum constants whose ids are derived from the role types
 * resource type.
 */
package io.garnozo.platform.core.impl.user.role;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.role.UserRoleType;

public interface UserRoleTypes {

    ResourceType RESOURCE_TYPE = ResourceTypes.USER_ROLE_TYPES;

    enum Enum implements UserRoleType {
        IDENTITY("1"),
        ;

        private final String id;
        Enum(String id) {
            // The stored id is whatever RESOURCE_TYPE.getResourceId makes of the short code, and
            // getId returns that value rather than the code.
            this.id = RESOURCE_TYPE.getResourceId(id);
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
