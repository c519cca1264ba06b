/*
 * Turns a route and raw request data into an input and output pair. It instantiates the route's
 * request class, runs the access check, and only then loads the request data into the input and
 * passes it to its handler. The first tuple element is the created input, which is null when no
 * input could be built; the second is either the handler output or one of the ALLOWED,
 * UN_AUTHORIZED_OUTPUT and REQ_NOT_FOUND outputs. Request data is loaded only after access is
 * granted, so a denied caller's data is never read into the input.
 */
package io.garnozo.platform.core.impl.request;

import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authorization.AccessDeniedException;
import io.garnozo.platform.core.authorization.AccessResult;
import io.garnozo.platform.core.authorization.AuthorizationService;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestData;
import io.garnozo.platform.core.request.RequestProcessingService;
import io.garnozo.platform.core.request.Route;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Tuple2;

@ServiceBinding(RequestProcessingService.class)
public class RequestProcessingServiceImpl implements RequestProcessingService {


    @Override
    public Tuple2<Input<?>, Output<?>> processRequest(
            final RequestContext rc,
            final Route route,
            final AuthenticationData authenticationData,
            final RequestData requestData,
            final boolean evaluateAccessOnly) {
        // When this chain yields null, the request is answered with the not-found output at the
        // end of the method.
        final Input<?> in = Optional2.ofNullSafe(route)
                .map(Route::getRequestClass)
                .map(ReflectUtils::newInstance)
                .get();
        if (in != null) {
            // check if access is allowed
            if (isAccessAllowed(rc, authenticationData)) {
                Input.loadRequestData(rc, in, requestData);
                // The input is already loaded here but no handler runs, so a caller can test
                // permission and data loading without handling the request.
                if (evaluateAccessOnly) {
                    return new Tuple2<>(in, ALLOWED);
                }
                try {
                    Output<?> output = InputHandler.handle(rc, in);
                    return new Tuple2<>(in, output);
                } catch (AccessDeniedException e) {
                    return new Tuple2<>(in, UN_AUTHORIZED_OUTPUT);
                }
            } else {
                // return access not allowed.
                return new Tuple2<>(in, UN_AUTHORIZED_OUTPUT);
            }
        }
        // return not found.
        return new Tuple2<>(in, REQ_NOT_FOUND);
    }

    /**
     * Decides access in a fixed order. A missing action id means denied. An action with anonymous
     * access is allowed without authenticating. Otherwise the caller is authenticated before
     * access is evaluated, and the authorization service's verdict is returned, with false when no
     * verdict is available.
     */
    private boolean isAccessAllowed(RequestContext rc, AuthenticationData authenticationData) {
        // No action on call. Access not allowed
        if (Resource.idOrNull(rc.getAction()) == null) {
            return false;
        }

        // Anonymous access has been allowed for this action
        if (rc.getAction().hasAnonymousAccess()) {
            return true;
        }
        // authenticate the caller
        AuthenticationService.get(rc).authenticate(rc, authenticationData);

        return Optional2.ofNullSafe(AuthorizationService.get(rc))
                .map(rc, AuthorizationService::evaluateAccess)
                .map(AccessResult::isAccessAllowed)
                .orElse(false);
    }
}
