/*
 * Manager for schemas, obtained per request, which also acts as a queryable provider of them.
 * getAttributes turns a schema's attribute ids into Attribute objects through AttributeManager in
 * a single IN query.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryableProvider;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;

public interface SchemaManager
    extends ResourceManager<Schema>,
            QueryableProvider<Schema>
{
    BindingType<SchemaManager> BINDING_TYPE = BindingType.of(SchemaManager.class);

    static SchemaManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    /**
     * Maps the schema to its attribute ids, then to AttributeManager.getAll with the filter id IN
     * those ids, so ids "a" and "b" give one query returning the attributes with id a or b.
     * castGet then casts the result to Collection.
     */
    default Collection<? extends Attribute<?, ?>> getAttributes(RequestContext rc, Schema schema)
    {
        return Optional2.ofNullSafe(schema)
            .map(Schema::getAttributeIds)
            .map(ids -> AttributeManager.get(rc)
                .getAll(rc,
                    SimpleQueryFilter.queryFilter(
                        Attribute.FIELDS.id(), FilterOps.IN, ids)))
            .castGet(Collection.class);
    }
}
