/*
 * Service that decides whether a throwable must be rethrown. Static helpers resolve it from a
 * request context, or from a null one, and hand the throwable to it.
 */
package io.garnozo.platform.core.exception;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;
import io.garnozo.platform.core.util.Utils;

public interface ExceptionService extends Service {
    ServiceType<ExceptionService> BINDING_TYPE = ServiceType.of(ExceptionService.class);

    static ExceptionService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }

    static void reThrowIfNeeded(Throwable t){
        // Passes a null context, so the service is resolved with no request in hand.
        reThrowIfNeeded(null, t);
    }

    static void reThrowIfNeeded(RequestContext rc, Throwable t) {
        // nullSafeConsume makes the call only on a non-null service, so when no service is bound
        // nothing is rethrown.
        Utils.nullSafeConsume(get(rc), s->s.reThrowUnsafeException(t));
    }

    void reThrowUnsafeException(Throwable t);
}
