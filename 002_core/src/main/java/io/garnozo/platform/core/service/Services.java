/*
 * Static lookup of service implementations per request, backed by one Bindings table keyed by
 * ServiceBinding over Service.
 */
package io.garnozo.platform.core.service;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.BiBindingType;
import io.garnozo.platform.core.util.Bindings;

public class Services {

  private Services() { }

  private static final Bindings<ServiceBinding, Service, Service> ALL = Bindings.of(ServiceBinding.class, Service.class);

  public static <S extends Service> S get(RequestContext rc, ServiceType<S> bindingType) {
    // The raw double cast lets the typed ServiceType act as the table's Service-typed key, and the
    // result is cast back unchecked.
    return (S) ALL.getImpl(rc, (BiBindingType<Service, Service>) (BiBindingType) bindingType);
  }

}
