/*
 * Lets gRPC services run a request object through the platform's input handling.
 */
package io.garnozo.platform.web.grpc;

import io.grpc.BindableService;
import io.garnozo.platform.core.buildable.Buildable;
import io.garnozo.platform.core.buildable.BuildableUtils;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.util.Optional2;

public interface GrpcService extends BindableService {
    default <In extends Input<Out>, Out> Output<Out> processRequest(In in, Object request) {
        RequestContext rc = SimpleRequestContext.NC;
        // For a Buildable input, the request's getters are copied into its params before buildIt,
        // so building sees the request's values. Other inputs go to the handler as given.
        Optional2.ofNullSafeCast(in, Buildable.class)
                .accept(r -> BuildableUtils.gettersToParams(rc, request, r))
                .accept(Buildable::buildIt);
        return InputHandler.handle(rc, in);
    }
}
