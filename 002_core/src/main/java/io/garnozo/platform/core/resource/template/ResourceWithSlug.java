/*
 * Adds a slug to a resource and publishes it as a query field named slug. The field is built once
 * in FIELDS and returned through the slug() default to subtype Fields.
 */
package io.garnozo.platform.core.resource.template;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

public interface ResourceWithSlug extends Resource {
  ResourceWithSlug.Fields.I FIELDS = new ResourceWithSlug.Fields.I();

  String getSlug();

  interface Fields<Q extends ResourceWithSlug> extends Resource.Fields<Q> {
    default QueryField<Q> slug() {
      return field(ResourceWithSlug.FIELDS.SLUG);
    }

    class I implements ResourceWithSlug.Fields<ResourceWithSlug> {
      private I() {
      }

      /**
       * Supports EQUAL and IN filters; the value function returns null for a null resource.
       */
      private final QueryField<ResourceWithSlug> SLUG = new QueryFieldBuilder<ResourceWithSlug>()
          .setName("slug")
          .setQueryableClass(ResourceWithSlug.class)
          .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
          .setValueFunction((c, q) -> q != null ? q.getSlug() : null)
          .build();
    }
  }
}
