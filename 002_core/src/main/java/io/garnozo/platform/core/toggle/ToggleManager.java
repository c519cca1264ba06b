/*
 * Resource manager for toggles. It is resolved per request through ResourceManagers with BINDING
 * and reports Toggle.FIELDS as its query fields.
 */
package io.garnozo.platform.core.toggle;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ToggleManager extends ResourceManager<Toggle> {

  BindingType<ToggleManager> BINDING = BindingType.of(ToggleManager.class);

  static ToggleManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  @Override
  default Toggle.Fields<Toggle> getFields() {
    return Toggle.FIELDS;
  }

}
