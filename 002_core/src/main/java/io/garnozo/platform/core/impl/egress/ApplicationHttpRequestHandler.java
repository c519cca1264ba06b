/*
 * Turns a call aimed at a named application into a generic outbound HTTP call. Validation requires
 * only the application. Processing copies the reference id, method, timeout and body into an
 * ExternalHttpRequest input, adds headers and resolves the application's base URL. The input is
 * then dispatched through InputHandler.handle. The result is wrapped in Rs, and the response codes
 * are either a new success code or copied from the outbound call.
 */
package io.garnozo.platform.core.impl.egress;

import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.egress.ApplicationHttpRequest;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Map;

@HandlerBinding(service = "default", value = ApplicationHttpRequest.In.class)
public class ApplicationHttpRequestHandler implements SimpleHandler<ApplicationHttpRequest.In, ApplicationHttpRequest.Out> {
    @Override
    public void doValidate(RequestContext rc, ApplicationHttpRequest.In in, Output.Buildable<ApplicationHttpRequest.Out> out) {
        if (in.getApplication() == null) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "app");
        }
    }

    @Override
    public void doProcess(RequestContext rc, ApplicationHttpRequest.In in, Output.Buildable<ApplicationHttpRequest.Out> out) {
        Optional2<AuthenticationService> as = Optional2.ofNullSafe(AuthenticationService.get(rc));
        ExternalHttpRequest.In.Buildable extHttpReq = new ExternalHttpRequest.In.Buildable();
        extHttpReq.referenceId.set(in.getReferenceId());
        extHttpReq.method.set(in.getMethod());
        // This header is put before the caller's headers are copied, so a caller entry with the
        // same key is put after it.
        extHttpReq.headers.put("io.garnozo.platform.app.request.id", rc.getRequestId());
        extHttpReq.timeout.set(in.getTimeOut());
        Map<String, String> headers = Utils.orElse(in.getHeaders(), Map.of());
        headers.forEach(extHttpReq.headers::put);
        // The AuthenticationService is asked for a header only when the caller supplied no
        // Authorization key, and a null or empty answer adds nothing.
        if (!headers.containsKey("Authorization")) {
            String authorization = as.map(rc, in.getApplication(), AuthenticationService::getAuthorizationHeader).get();
            if (!Utils.isNullOrEmpty(authorization)) {
                extHttpReq.headers.put("Authorization", authorization);
            }
        }
        String appBaseUrl = ApplicationManager.get(rc).getBaseUrl(rc, in.getApplication(), in.getIsInternal());
        extHttpReq.url.set(appBaseUrl + in.getRelativeUrl());
        extHttpReq.body.set(in.getBody());
        Output<ExternalHttpRequest.Out> extHttpRes = InputHandler.handle(rc, extHttpReq);
        // The body is set on failure too, so callers can still read whatever status and body the
        // outbound call produced.
        out.body.set(new Rs(extHttpRes.getBody()));
        if (Output.isSuccess(extHttpRes)) {
            out.addSuccessResponseCode(rc, in);
        } else {
            out.copyResponseCodes(extHttpRes);
        }
    }

    public static class Rs implements ApplicationHttpRequest.Out, Loggable {
        private final ExternalHttpRequest.Out extHttpRes;

        public Rs(ExternalHttpRequest.Out extHttpRes) {
            this.extHttpRes = extHttpRes;
        }

        @Override
        public String getResponseBody() {
            return Utils.applyOrNull(extHttpRes, ExternalHttpRequest.Out::getResponseBody);
        }

        @Override
        public int getStatusCode() {
            // 0 means there was no outbound response at all, which is distinct from any real HTTP
            // status.
            return extHttpRes == null ? 0 : extHttpRes.getStatusCode();
        }

        @Override
        public String toLogString() {
            // Logs the downstream request id header, falling back to UNKNOWN when there is no
            // response or no header value.
            return Optional2.ofNullSafe(extHttpRes)
                            .map(r -> r.getHeaders().get("X-Ryns-Request-Id"))
                            .map(Strings::valueOrNull)
                            .orElse("UNKNOWN");
        }
    }
}
