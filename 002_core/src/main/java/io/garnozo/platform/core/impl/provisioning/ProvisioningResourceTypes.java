/*
 * Defines the built-in provisioning resource types and a small immutable implementation with a
 * builder. BASE_RESOURCE takes its id from RESOURCE_TYPE.getResourceId with instance id "1", and
 * its slug from the fully qualified name of the ProvisioningResource interface.
 * ALL_PROVISIONING_RESOURCE_TYPES holds just that one entry, which
 * ProvisioningResourceTypeManagerImpl serves ahead of the persisted types.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceType;
import io.garnozo.platform.core.resource.ResourceType;

import java.util.Collection;
import java.util.List;

public interface ProvisioningResourceTypes {

    ResourceType RESOURCE_TYPE = ResourceTypes.PROV_RESOURCE_TYPE;

    ProvisioningResourceType BASE_RESOURCE = ProvisioningResourceTypes.builder(RESOURCE_TYPE, "1")
            .setSlug(ProvisioningResource.class.getName())
            .build();

    /**
     * List.of makes the list unmodifiable and rejects null entries.
     */
    Collection<ProvisioningResourceType> ALL_PROVISIONING_RESOURCE_TYPES = List.of(BASE_RESOURCE);

    static Impl.Builder builder(ResourceType resourceType, String instanceId) {
        return new Impl.Builder(resourceType, instanceId);
    }

    class Impl implements ProvisioningResourceType {

        private final String id;
        private final String slug;

        private Impl(Builder builder) {
            // The id is derived once, at build time, from the resource type and the instance id;
            // the builder keeps only the raw inputs.
            this.id = builder.resourceType.getResourceId(builder.instanceId);
            this.slug = builder.slug;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getSlug() {
            return slug;
        }

        public static class Builder {

            private final ResourceType resourceType;

            private final String instanceId;

            private String slug;

            /**
             * Private, so builders come only from ProvisioningResourceTypes.builder. The slug
             * stays null unless setSlug is called.
             */
            private Builder(ResourceType resourceType, String instanceId) {
                this.resourceType = resourceType;
                this.instanceId = instanceId;
            }

            public Builder setSlug(String slug) {
                this.slug = slug;
                return this;
            }

            public ProvisioningResourceType build() {
                return new Impl(this);
            }

        }

    }

}
