/*
 * A named resource with a path and a slug that holds a set of attribute ids and the id of a
 * resource type. PC_SCHEMA_BY_ID_OR_SLUG lets a parameter bound from the URL path be parsed into a
 * Schema, by looking up the one schema whose id or slug equals the given value.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.query.Queryable;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.resource.template.ResourceWithPath;
import io.garnozo.platform.core.resource.template.ResourceWithSlug;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;

/**
 * The Schema is a collection of Attributes, pulled from an external system.
 */
public interface Schema
    extends ResourceWithName,
            ResourceWithPath,
            ResourceWithSlug,
            Queryable
{
    Fields.I       FIELDS = new Fields.I();
    /**
     * The parser gets the request's SchemaManager and calls findOne with the filter id equal to o
     * OR slug equal to o. A value such as "reports" therefore matches a schema whose id is
     * "reports" as well as one whose slug is "reports".
     */
    ParamConfig<Schema> PC_SCHEMA_BY_ID_OR_SLUG = new ParamConfig.Builder<Schema>()
        .setBindHint("_urlPath")
        .setTypeClass(Schema.class)
        .setParser((c, o) -> Optional2.ofNullSafe(SchemaManager.get(c))
            .map(m -> m.findOne(c, SimpleQueryFilter.equal(Schema.FIELDS.id(), o)
                .or(SimpleQueryFilter.equal(Schema.FIELDS.slug(), o))))
            .get())
        .build();

    String                getResourceTypeId();
    Collection<String>    getAttributeIds();

    interface Fields<Q extends Schema>
        extends ResourceWithPath.Fields<Q>,
                ResourceWithName.Fields<Q>,
                ResourceWithSlug.Fields<Q>
    {
        class I
            implements Fields<Schema>
        {
            /**
             * The private constructor limits creation to code inside Schema, such as the FIELDS
             * constant.
             */
            private I()
            {
            }
        }
    }
}
