/*
 * Adds a path to a resource and registers it as a query field named path. The single FIELDS
 * instance builds the field once, and the path() default passes it to field so subtype Fields
 * interfaces can filter on it under their own type.
 */
package io.garnozo.platform.core.resource.template;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

/**
 * Template for resources that has a path which can be used to fetch the resource by instead of id.
 *
 */
public interface ResourceWithPath extends Resource {
  ResourceWithPath.Fields.I FIELDS = new ResourceWithPath.Fields.I();

  String getPath();

  interface Fields<Q extends ResourceWithPath> extends Resource.Fields<Q> {
    default QueryField<Q> path() {
      return field(ResourceWithPath.FIELDS.PATH);
    }

    class I implements ResourceWithPath.Fields<ResourceWithPath> {
      private I() {
      }

      /**
       * Supports EQUAL and IN filters; a null resource gives a null value rather than calling
       * getPath.
       */
      private final QueryField<ResourceWithPath> PATH = new QueryFieldBuilder<ResourceWithPath>()
          .setName("path")
          .setQueryableClass(ResourceWithPath.class)
          .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
          .setValueFunction((c, q) -> q != null ? q.getPath() : null)
          .build();
    }
  }
}
