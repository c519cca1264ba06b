/*
 * Adds an enabled flag to a resource and publishes it as a query field named enabled. The field is
 * built once in FIELDS and returned through the enabled() default to subtype Fields.
 */
package io.garnozo.platform.core.resource.template;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

public interface ResourceWithEnabled extends Resource {

  ResourceWithEnabled.Fields.I FIELDS = new ResourceWithEnabled.Fields.I();

  boolean isEnabled();

  interface Fields<Q extends ResourceWithEnabled> extends Resource.Fields<Q> {
    default QueryField<Q> enabled() {
      return field(ResourceWithEnabled.FIELDS.ENABLED);
    }

    class I implements ResourceWithEnabled.Fields<ResourceWithEnabled> {
      private I() {
      }

      /**
       * Only EQUAL is allowed; the flag is boxed to Boolean, so a null resource gives null instead
       * of an unboxing failure.
       */
      private final QueryField<ResourceWithEnabled> ENABLED = new QueryFieldBuilder<ResourceWithEnabled>()
          .setName("enabled")
          .setQueryableClass(ResourceWithEnabled.class)
          .setSupportedOps(FilterOps.EQUAL)
          .setValueFunction((c, q) -> q != null ? q.isEnabled() : null)
          .build();
    }
  }
}
