/*
 * A route for gRPC calls that adds a method name to the request class and action id kept by the
 * base route. Instances come only from builder(): its setters chain on the same builder, and
 * build() copies the collected values into a new route.
 */
package io.garnozo.platform.core.impl.request.grpc;

import io.garnozo.platform.core.impl.request.RouteImpl;
import io.garnozo.platform.core.request.grpc.GrpcRoute;
import io.garnozo.platform.core.resource.ResourceType;

public class GrpcRouteImpl extends RouteImpl implements GrpcRoute {

    private final String methodName;

    public static Builder builder(
            final ResourceType resourceType,
            final String instanceId
    ) {
        return new Builder(resourceType, instanceId);
    }

    private GrpcRouteImpl(Builder builder) {
        super(builder);
        this.methodName = builder.methodName;
    }

    @Override
    public String getMethodName() {
        return methodName;
    }

    /**
     * Binds the base builder's type parameters to itself and GrpcRoute, so inherited setters such
     * as setRequestClass keep returning this builder.
     */
    public static class Builder extends RouteImpl.Builder<Builder, GrpcRoute> {

        private String methodName;

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public GrpcRouteImpl build() {
            return new GrpcRouteImpl(this);
        }

        @Override
        protected Builder thisBuilder() {
            return this;
        }

        public Builder setMethodName(String methodName) {
            this.methodName = methodName;
            return this;
        }
    }
}
