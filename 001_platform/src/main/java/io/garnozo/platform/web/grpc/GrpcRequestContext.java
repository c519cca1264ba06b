/*
 * Builds the request context for gRPC calls. The interceptor reuses one already stored under
 * REQUEST_CONTEXT_KEY, or else creates one bound to the route's action with tenant NONE. Each new
 * one takes its number from a shared counter.
 */
package io.garnozo.platform.web.grpc;

import io.grpc.Context;
import io.grpc.Metadata;
import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.impl.environment.Tenants;
import io.garnozo.platform.core.request.BaseRequestContext;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.concurrent.atomic.AtomicInteger;

class GrpcRequestContext extends BaseRequestContext implements RequestContext {
    /**
     * The interceptor stores the request context in the gRPC context under this key, and of reads
     * it back from there.
     */
    public static final Context.Key<Object> REQUEST_CONTEXT_KEY = Context.key("io.garnozo.platform.init.grpc.reqContext");
    @SuppressWarnings({"unused"})
    private final Metadata metadata;

    // Reuses the request context stored in the gRPC context, otherwise creates a new one, which the
    // interceptor stores in the context the call proceeds in
    static GrpcRequestContext of(Context ctxt, Metadata metadata, Action action) {
        return Utils.supplyFirstNonNull(
                () -> Utils.castOrNull(REQUEST_CONTEXT_KEY.get(ctxt), GrpcRequestContext.class),
                () -> new GrpcRequestContext(metadata, action)
        );
    }

    private GrpcRequestContext(Metadata metadata, Action action) {
        super(new Builder()
                .setAction(action)
                .setTenant(Tenants.Enum.NONE));
        this.metadata = metadata;
    }

    private static class Builder extends BaseRequestContext.Builder<Builder> {
        @Override
        protected GrpcRequestContext.Builder thisBuilder() {
            return this;
        }

        /**
         * Static, so every builder in the JVM shares one numbering; incrementAndGet keeps the
         * numbers distinct across threads.
         */
        private static final AtomicInteger REQUEST_COUNTER = new AtomicInteger();

        protected String getRequestCounter() {
            // Prefixes the counter with g: the first call returns g1, the next g2.
            return "g" + REQUEST_COUNTER.incrementAndGet();
        }
    }
}
