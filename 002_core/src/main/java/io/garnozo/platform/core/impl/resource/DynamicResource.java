/*
 * Gives each resource a generated id at construction that stays fixed for the object's lifetime.
 * The id is "D", then the numeric code of its Type, then the "$" separator, then a random UUID
 * string.
 */
package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.util.Strings;

public abstract class DynamicResource implements Resource {
    private final String id;

    public enum Type {
        POLICY_FIELD(0x1);

        private final int type;

        Type(int type) {
            this.type = type;
        }

        private String newId() {
            // Example: POLICY_FIELD has code 0x1, which prints as 1, so its ids look like "D1$"
            // followed by a UUID string.
            return "D" + type + ResourceId.SEPARATOR + Strings.randomUUID();
        }
    }

    public DynamicResource(DynamicResource.Type type) {
        this.id = type.newId();
    }

    @Override
    public String getId() {
        return id;
    }
}
