/*
 * Answers a liveness probe by asking PersistenceService whether storage is healthy for the current
 * request. A healthy store gives an Out marked SERVING with a success code. Otherwise the Out is
 * marked NOT_SERVING and the response carries a SERVICE_UNAVAILABLE code. A body is set either
 * way, so the caller always receives a status.
 */
package io.garnozo.platform.common.health;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCodeTypes;

public interface Liveness {
    class In extends AbstractBuildable implements Input<Out> {
        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);
        @Override public InputType<In> getInputType() {
            return REQUEST_TYPE;
        }
    }

    /**
     * Only two states exist, both decided solely by the persistence health check.
     */
    enum Status {
        SERVING,
        NOT_SERVING,
    }

    class Out {
        private final Status status;

        Out(Status status) {
            this.status = status;
        }

        Status getStatus() {
            return status;
        }
    }

    @HandlerBinding(In.class)
    class Handler implements SimpleHandler<In, Out> {
        @Override public void doProcess(RequestContext rc, In in, Output.Buildable<Out> out) {
            // Health here means the result of PersistenceService.isHealthy; no other dependency is
            // consulted.
            final boolean isDbHealthy = PersistenceService.get(rc).isHealthy(rc);
            if (isDbHealthy) {
                out.body.set(new Out(Status.SERVING));
                out.addSuccessResponseCode(rc, in);
            } else {
                out.body.set(new Out(Status.NOT_SERVING));
                // Uses an explicit SERVICE_UNAVAILABLE code instead of a generic failure, while
                // still setting the NOT_SERVING body above.
                out.addResponseCode(ResponseCodeTypes.SERVICE_UNAVAILABLE.newCode(rc, in));
            }
        }
    }
}
