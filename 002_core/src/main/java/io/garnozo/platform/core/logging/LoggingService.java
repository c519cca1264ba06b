/*
 * Service contract for handing finished logs to a sink. One method takes a RequestLog, and two
 * take an AppRequestLog, one for app requests and one for jobs. get resolves the bound
 * implementation through Services using BINDING_TYPE.
 */
package io.garnozo.platform.core.logging;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface LoggingService extends Service {

    ServiceType<LoggingService> BINDING_TYPE = ServiceType.of(LoggingService.class);

    static LoggingService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }

    boolean logRequest(RequestContext rc, RequestLog requestLog);

    boolean logAppRequest(RequestContext rc, AppRequestLog appRequestLog);

    boolean logJobRequest(RequestContext rc, AppRequestLog jobRequestLog);
}
