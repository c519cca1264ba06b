/*
 * Contract for tracing an inbound HTTP request, any exception thrown while it is handled, and its
 * response. The static get method looks up the bound implementation through Services, using
 * BINDING_TYPE and the given request context.
 */
package io.garnozo.platform.core.tracing;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface TracingService extends Service {

  Logger LOGGER = Logger.getLogger(TracingService.class);
  ServiceType<TracingService> BINDING_TYPE = ServiceType.of(TracingService.class, true);

  static TracingService get(RequestContext rc) {
    return Services.get(rc, BINDING_TYPE);
  }

  void handleRequest(InboundHttpRequestContext context);

  void handleException(Throwable t);

  void handleResponse(OutboundHttpResponseContext context);
}
