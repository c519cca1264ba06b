/*
 * Resource manager for toggle activations. It is looked up per request through ResourceManagers
 * with the BINDING key and reports ToggleActivation.FIELDS as its query fields by default.
 */
package io.garnozo.platform.core.toggle;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ToggleActivationManager extends ResourceManager<ToggleActivation> {

  BindingType<ToggleActivationManager> BINDING = BindingType.of(ToggleActivationManager.class);

  static ToggleActivationManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  @Override
  default ToggleActivation.Fields<ToggleActivation> getFields() {
    return ToggleActivation.FIELDS;
  }

}
