/*
 * Resource for a toggle activation; its FIELDS singleton adds no query fields beyond those that
 * Resource defines.
 */
package io.garnozo.platform.core.toggle;

import io.garnozo.platform.core.resource.Resource;

public interface ToggleActivation extends Resource {

  Fields.I FIELDS = new Fields.I();

  interface Fields<Q extends ToggleActivation> extends Resource.Fields<Q> {

    class I implements Fields<ToggleActivation> {

      private I() { }

    }

  }

}
