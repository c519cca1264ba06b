/*
 * Named resource for a toggle; its FIELDS singleton exposes only the query fields inherited from
 * ResourceWithName.
 */
package io.garnozo.platform.core.toggle;

import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface Toggle extends ResourceWithName {

  Fields.I FIELDS = new Fields.I();

  interface Fields<Q extends ResourceWithName> extends ResourceWithName.Fields<Q> {

    class I implements Fields<Toggle> {

      private I() { }

    }

  }

}
