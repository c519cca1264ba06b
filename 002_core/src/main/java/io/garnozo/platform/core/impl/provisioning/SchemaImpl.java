/*
 * A Schema value whose fields are final and are filled by the nested Builder. builder fixes the
 * resource type and instance id; the optional setters supply name, path, reference id,
 * provisioning resource type and attributes. build passes them to the private constructor. The id
 * is derived once, at construction. The resource type id and the attribute ids are derived from
 * the stored objects each time they are read.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.Attribute;
import io.garnozo.platform.core.provisioning.ProvisioningResourceType;
import io.garnozo.platform.core.provisioning.Schema;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

public class SchemaImpl implements Schema {

    public static SchemaImpl.Builder
    builder(ResourceType resourceType, String instanceId) {
        return new SchemaImpl.Builder(resourceType, instanceId);
    }

    private final String id;
    private final String name;
    private final String path;
    private final String slug;
    private final ProvisioningResourceType resourceType;
    private final Collection<Attribute<?, ?>> resourceAttributes;

    private SchemaImpl(SchemaImpl.Builder builder) {
        // The id comes from resourceType.getResourceId(instanceId), so two builders with the same
        // type and instance id give the same id.
        this.id = builder.resourceType.getResourceId(builder.instanceId);
        this.name = builder.name;
        this.path = builder.path;
        // The builder's referenceId is what getSlug returns.
        this.slug = builder.referenceId;
        this.resourceType = builder.provisioningResourceType;
        // The builder's collection reference is stored as given, not copied.
        this.resourceAttributes = builder.resourceAttributes;
    }

    @Override
    public String
    getId() {
        return id;
    }

    @Override
    public String
    getName() {
        return this.name;
    }

    @Override
    public String getSlug() {
        return this.slug;
    }

    @Override
    public String
    getResourceTypeId() {
        // Derived from the provisioning resource type through Resource.idOrNull rather than stored
        // as a field.
        return Resource.idOrNull(this.resourceType);
    }

    @Override
    public Collection<String>
    getAttributeIds() {
        // Recomputed on every call. If setResourceAttributes was never called, the list is empty.
        if (this.resourceAttributes == null) {
            return Collections.emptyList();
        }
        // Example: attributes with ids "a" and "b" give a new list ["a", "b"] in the collection's
        // iteration order.
        return this.resourceAttributes.stream().map(Resource::getId).collect(Collectors.toList());
    }

    @Override
    public String getPath() {
        return this.path;
    }

    /**
     * The setters return the builder for chaining. Fields never set stay null, and a field set
     * twice keeps the last value.
     */
    public static class Builder {
        private final ResourceType resourceType;
        private final String instanceId;
        private String name;
        private String path;
        private String referenceId;
        private ProvisioningResourceType provisioningResourceType;
        private Collection<Attribute<?,?>> resourceAttributes;

        private Builder(ResourceType resourceType, String instanceId) {
            this.resourceType = resourceType;
            this.instanceId = instanceId;
        }

        public
        Builder
        setName(final String name) {
            this.name = name;
            return this;
        }

        public
        Builder
        setPath(final String path) {
            this.path = path;
            return this;
        }

        public
        Builder
        setReferenceId(final String referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        public
        Builder
        setProvisioningResourceType(final ProvisioningResourceType provisioningResourceType) {
            this.provisioningResourceType = provisioningResourceType;
            return this;
        }

        public
        Builder
        setResourceAttributes(final Collection<Attribute<?, ?>> resourceAttributes) {
            this.resourceAttributes = resourceAttributes;
            return this;
        }

        /**
         * Each call makes a new SchemaImpl from the builder's current values, so later setter
         * calls do not affect schemas already built.
         */
        public
        Schema
        build() {
            return new SchemaImpl(this);
        }
    }

}
