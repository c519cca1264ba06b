/*
 * Service that turns a routed request into a pair of an input and an output, looked up per context
 * through BINDING. Callers pass the route, authentication data and request values, and may ask for
 * authorization to be skipped.
 */
package io.garnozo.platform.core.request;

import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.buildable.Buildable;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;
import io.garnozo.platform.core.util.Tuple2;

public interface RequestProcessingService extends Service {

    ServiceType<RequestProcessingService> BINDING = ServiceType.of(RequestProcessingService.class);

    /**
     * Three shared outputs, each built once from an empty Output.Buildable and held as a separate
     * instance.
     */
    Output<?> UN_AUTHORIZED_OUTPUT = Buildable.buildIt(new Output.Buildable<>());
    Output<?> REQ_NOT_FOUND = Buildable.buildIt(new Output.Buildable<>());
    Output<?> ALLOWED = Buildable.buildIt(new Output.Buildable<>());

    /**
     * Resolves the implementation bound to BINDING for this context through Services.
     */
    static RequestProcessingService get(RequestContext rc) {
        return Services.get(rc, BINDING);
    }

    Tuple2<Input<?>, Output<?>> processRequest(RequestContext context,
                                               Route route,
                                               AuthenticationData authenticationData,
                                               RequestData requestData,
                                               boolean skipAuthorization);
}
