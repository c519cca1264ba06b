/*
 * Defines the five built-in attribute types as constants, along with a small builder that creates
 * them. Each type's id comes from the PROV_ATTRIBUTE_TYPE resource type combined with a short
 * instance id, and its name comes from the builder. ALL gathers the constants for
 * AttributeTypeManagerImpl's value repository.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.provisioning.AttributeType;
import io.garnozo.platform.core.resource.ResourceType;

import java.util.Collection;
import java.util.List;

public interface AttributeTypes {
    ResourceType RT = ResourceTypes.PROV_ATTRIBUTE_TYPE;

    /**
     * The id is RT.getResourceId("1"), not the raw "1". Instance ids "1" through "5" must stay
     * distinct so that the derived ids differ.
     */
    AttributeType STRING = AttributeTypes.builder(RT, "1")
            .setName("string")
            .build();

    AttributeType BOOLEAN = AttributeTypes.builder(RT, "2")
            .setName("boolean")
            .build();

    AttributeType COMPLEX = AttributeTypes.builder(RT, "3")
            .setName("complex")
            .build();

    AttributeType INTEGER = AttributeTypes.builder(RT, "4")
            .setName("integer")
            .build();

    AttributeType UNDEFINED = AttributeTypes.builder(RT, "5")
            .setName("undefined")
            .build();

    /**
     * ALL is built with List.of, so it is unmodifiable and rejects null elements. A new constant
     * is only served by the manager if it is added here.
     */
    Collection<AttributeType> ALL = List.of(STRING, BOOLEAN, COMPLEX, INTEGER, UNDEFINED);


    /**
     * This is the only way to create an Impl, because both the Builder constructor and the Impl
     * constructor are private.
     */
    static Impl.Builder builder(ResourceType resourceType, String instanceId) {
        return new Impl.Builder(resourceType, instanceId);
    }

    class Impl implements AttributeType {
        private final String id;
        private final String name;

        private Impl(Builder builder) {
            // The id is fixed once at build time from the builder's resource type and instance id.
            // If no name was set, the name stays null.
            this.id = builder.resourceType.getResourceId(builder.instanceId);
            this.name = builder.name;
        }

        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        public static class Builder {
            private final ResourceType resourceType;
            private final String instanceId;

            private String name;

            private Builder(ResourceType resourceType, String instanceId) {
                this.resourceType = resourceType;
                this.instanceId = instanceId;
            }

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public AttributeType build() {
                return new Impl(this);
            }
        }
    }
}
