/*
 * Adds a description to a resource and publishes it as a query field named description, built once
 * in the shared FIELDS instance. The description() default hands that field to field, so subtype
 * Fields interfaces can filter on it under their own type parameter.
 */
package io.garnozo.platform.core.resource.template;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

public interface ResourceWithDescription extends Resource {
  ResourceWithDescription.Fields.I FIELDS = new ResourceWithDescription.Fields.I();

  String getDescription();

  interface Fields<Q extends ResourceWithDescription> extends Resource.Fields<Q> {
    default QueryField<Q> description() {
      return field(ResourceWithDescription.FIELDS.DESCRIPTION);
    }

    class I implements ResourceWithDescription.Fields<ResourceWithDescription> {
      private I() {
      }

      /**
       * Supports EQUAL and IN filters; the value function yields null when the queried resource is
       * null.
       */
      private final QueryField<ResourceWithDescription> DESCRIPTION = new QueryFieldBuilder<ResourceWithDescription>()
          .setName("description")
          .setQueryableClass(ResourceWithDescription.class)
          .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
          .setValueFunction((c, q) -> q != null ? q.getDescription() : null)
          .build();
    }
  }
}
