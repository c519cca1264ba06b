/*
 * Resource manager for gRPC routes, looked up per context through BINDING_TYPE, with helpers to
 * find a route by method name and resolve its action.
 */
package io.garnozo.platform.core.request.grpc;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionManager;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.Route;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface GrpcRouteManager extends ResourceManager<GrpcRoute> {

    BindingType<GrpcRouteManager> BINDING_TYPE = BindingType.of(GrpcRouteManager.class);

    static GrpcRouteManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    default GrpcRoute getByMethodName(RequestContext rc, String methodName) {
        // Finds the single route whose methodName equals the given name, using an EQUAL filter.
        return findOne(rc, SimpleQueryFilter.queryFilter(GrpcRoute.FIELDS.methodName(), FilterOps.EQUAL, methodName));
    }

    /**
     * Works for any Route: the action is fetched from the context's ActionManager by the route's
     * action id.
     */
    default Action getAction(RequestContext rc, Route mapping) {
        return ActionManager.get(rc).getResource(rc, mapping.getActionId());
    }

}
