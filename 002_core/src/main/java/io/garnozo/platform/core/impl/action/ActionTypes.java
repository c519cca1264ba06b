/*
 * Defines the four basic action kinds, create, read, update and delete, as enum constants whose
 * ids are derived from short codes through the action-types resource type.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.ActionType;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;

public interface ActionTypes {
    ResourceType RT = ResourceTypes.ACTION_TYPES;

    enum Enum implements ActionType {

        CREATE("1"), READ("2"), UPDATE("3"), DELETE("4");

        private final String id;

        Enum(String id) {
            // getId returns the value RT.getResourceId derives from the short code given to the
            // constant, and not the code itself.
            this.id = RT.getResourceId(id);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return this.name();
        }
    }
}
