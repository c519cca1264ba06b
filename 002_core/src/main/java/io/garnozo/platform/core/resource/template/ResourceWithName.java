/*
 * Adds a name to a resource and publishes it as a query field named name. The field is built once
 * in FIELDS and exposed through the name() default to subtype Fields.
 */
package io.garnozo.platform.core.resource.template;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

public interface ResourceWithName extends Resource {
  ResourceWithName.Fields.I FIELDS = new ResourceWithName.Fields.I();

  String getName();

  interface Fields<Q extends ResourceWithName> extends Resource.Fields<Q> {
    default QueryField<Q> name() {
      return field(ResourceWithName.FIELDS.NAME);
    }

    class I implements ResourceWithName.Fields<ResourceWithName> {
      private I() {
      }

      /**
       * Supports EQUAL and IN filters; a null resource gives a null value instead of calling
       * getName.
       */
      private final QueryField<ResourceWithName> NAME = new QueryFieldBuilder<ResourceWithName>()
          .setName("name")
          .setQueryableClass(ResourceWithName.class)
          .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
          .setValueFunction((c, q) -> q != null ? q.getName() : null)
          .build();
    }
  }
}
