/*
 * Presents an external resource as a Schema by reading the schema fields out of its underlying
 * data by key.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.Schema;
import io.garnozo.platform.core.repository.ExternalResource;
import io.garnozo.platform.core.resource.ResourceExternal;

import java.util.Collection;

/**
 * Each getter casts get(key) to its return type, so a stored value of a different type fails with
 * a ClassCastException when read. The unchecked collection cast in getAttributeIds does not check
 * the element types.
 */
public class SchemaExternalResource extends ExternalResource implements Schema {

    /**
     * The constructor is private, so instances are created only through this factory.
     */
    public static SchemaExternalResource
    of(ResourceExternal resourceExternal) {
        return new SchemaExternalResource(resourceExternal);
    }

    private SchemaExternalResource(final ResourceExternal resourceExternal) { super(resourceExternal); }

    @Override
    public String
    getResourceTypeId() {
        return (String) get("resourceTypeId");
    }

    @Override
    public Collection<String>
    getAttributeIds() {
        return (Collection<String>) get("attributeIds");
    }

    @Override
    public String
    getName() {
        return (String) get("name");
    }

    @Override
    public String
    getPath() {
        return (String) get("path");
    }

    @Override
    public String
    getSlug() {
        return (String) get("slug");
    }
}
