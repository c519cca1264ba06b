/*
 * Adds a disabled flag to a resource and publishes it as a query field named disabled. The single
 * FIELDS instance holds the field, and any subtype Fields reaches it through the disabled()
 * default.
 */
package io.garnozo.platform.core.resource.template;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

public interface ResourceWithDisabled extends Resource {

  ResourceWithDisabled.Fields.I FIELDS = new ResourceWithDisabled.Fields.I();

  boolean isDisabled();

  interface Fields<Q extends ResourceWithDisabled> extends Resource.Fields<Q> {
    default QueryField<Q> disabled() {
      return field(ResourceWithDisabled.FIELDS.DISABLED);
    }

    class I implements ResourceWithDisabled.Fields<ResourceWithDisabled> {
      private I() {
      }

      /**
       * Only EQUAL is allowed; the conditional boxes the flag to Boolean, so a null resource
       * yields null rather than failing on unboxing.
       */
      private final QueryField<ResourceWithDisabled> DISABLED = new QueryFieldBuilder<ResourceWithDisabled>()
          .setName("disabled")
          .setQueryableClass(ResourceWithDisabled.class)
          .setSupportedOps(FilterOps.EQUAL)
          .setValueFunction((c, q) -> q != null ? q.isDisabled() : null)
          .build();
    }
  }
}
