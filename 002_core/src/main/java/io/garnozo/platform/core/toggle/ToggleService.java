/*
 * Service that decides whether a toggle is enabled for a request; get resolves it through Services
 * with a non-abstract binding type.
 */
package io.garnozo.platform.core.toggle;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface ToggleService extends Service {

  ServiceType<ToggleService> BINDING_TYPE = ServiceType.of(ToggleService.class);

  static ToggleService get(RequestContext rc) {
    return Services.get(rc, BINDING_TYPE);
  }

  boolean isEnabled(RequestContext rc, Toggle toggle);

}
