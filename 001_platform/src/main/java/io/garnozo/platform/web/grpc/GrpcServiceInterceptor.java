/*
 * Guards every routed gRPC call. It resolves the route for the full method name, builds the
 * request context with that route's action, authenticates from the call headers and checks
 * authorization. The rest of the call then runs with the context attached. Unnamed calls and the
 * reflection method pass straight through, while missing routes and failed authorization throw.
 */
package io.garnozo.platform.web.grpc;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authorization.AuthorizationService;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.request.grpc.GrpcRouteManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.HashSet;
import java.util.Set;

public class GrpcServiceInterceptor implements ServerInterceptor {
    public static final Context.Key<Object> REQUEST_CONTEXT = Context.key("reqContext");
    /**
     * Methods listed here bypass routing, authentication and authorization; full names take the
     * form service/method.
     */
    private static final Set<String> IGNORE_METHODS = Utils.nullSafeConsume(new HashSet<>(), s ->
            s.add("grpc.reflection.v1alpha.ServerReflection/ServerReflectionInfo"));

    @Override
    public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call,
                                                                 Metadata headers,
                                                                 ServerCallHandler<ReqT, RespT> next) {
        var context = Context.current();
        // A null call yields a null name, which the check below treats like an ignored method.
        var methodName = Optional2.ofNullSafe(call)
                .map(c -> c.getMethodDescriptor().getFullMethodName())
                .get();

        if (Utils.isNullOrEmpty(methodName) || IGNORE_METHODS.contains(methodName)) {
            return next.startCall(call, headers);
        } else {
            var requestMappingManager = GrpcRouteManager.get(SimpleRequestContext.NC);
            // Routes are keyed by the full method name, such as package.Service/Method.
            var mapping = requestMappingManager.getByMethodName(SimpleRequestContext.NC, methodName);
            if (mapping == null) {
                throw new RynsException("No Mapping available for %s", methodName);
            }
            var rc = GrpcRequestContext.of(context, headers, requestMappingManager.getAction(SimpleRequestContext.NC, mapping));
            var authenticationData = GrpcAuthenticationData.of(headers);
            // Authentication runs on the context before authorization is asked about that same
            // context.
            AuthenticationService.get(rc).authenticate(rc, authenticationData);
            var isAuthorized = AuthorizationService.get(rc).isAuthorized(rc);
            // Throwing here stops the call before the next handler starts.
            if (!isAuthorized) throw new RynsException("Unauthorized access");
            // The call proceeds inside the context captured at the start of interception, with the
            // request context stored in it.
            return Contexts.interceptCall(context.withValue(GrpcRequestContext.REQUEST_CONTEXT_KEY, rc), call, headers, next);
        }
    }
}
