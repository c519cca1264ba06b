/*
 * Route identified by a gRPC method name, with a queryable methodName field so that routes can be
 * filtered on it.
 */
package io.garnozo.platform.core.request.grpc;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.request.Route;

public interface GrpcRoute extends Route {

    Fields.I FIELDS = new Fields.I();

    String getMethodName();

    interface Fields<Q extends GrpcRoute> extends Route.Fields<Q> {

        default QueryField<Q> methodName() {
            return field(GrpcRoute.FIELDS.METHOD_NAME);
        }

        class I implements Fields<GrpcRoute> {
            private I() {
            }

            /**
             * Supports EQUAL and IN filters; the value function reads the route's method name and
             * gives null for a null route.
             */
            private final QueryField<GrpcRoute> METHOD_NAME = new QueryFieldBuilder<GrpcRoute>()
                    .setName("methodName").setQueryableClass(GrpcRoute.class).setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
                    .setValueFunction((c, q) -> q != null ? q.getMethodName() : null).build();

        }

    }

}
