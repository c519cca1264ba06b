/*
 * Handles ConnectivityCheck requests by making one external HTTP call through the platform's own
 * request pipeline. Validation first requires a URL and a method. Processing then builds an
 * ExternalHttpRequest from the input and dispatches it with InputHandler.handle under the same
 * request context. The downstream result becomes either this handler's success body or its failure
 * codes.
 */
package io.garnozo.platform.common.connectivity;

import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.http.HttpMethod;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

@HandlerBinding(ConnectivityCheck.In.class)
public class ConnectivityCheckHandler implements SimpleHandler<ConnectivityCheck.In, ConnectivityCheck.Out> {
    private static final Logger LOGGER = Logger.getLogger(ConnectivityCheckHandler.class);

    /**
     * Keeps the downstream response unchanged so callers see exactly what the external call
     * produced.
     */
    class Rs implements ConnectivityCheck.Out {
        private final ExternalHttpRequest.Out extHttpResp;

        private Rs(ExternalHttpRequest.Out extHttpResp) {
            this.extHttpResp = extHttpResp;
        }

        @Override public ExternalHttpRequest.Out getExtHttpResp() {
            return extHttpResp;
        }
    }

    /**
     * Both checks always run, so a request missing both url and httpMethod reports two
     * MISSING_REQUIRED_FIELD codes in one pass.
     */
    @Override public void doValidate(RequestContext rc, ConnectivityCheck.In in, Output.Buildable<ConnectivityCheck.Out> out) {
        if (Strings.isNullOrEmpty(in.url)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "url");
        }
        if (Utils.isNullOrEmpty(in.httpMethod.get())) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "httpMethod");
        }
    }

    @Override public void doProcess(RequestContext rc, ConnectivityCheck.In in, Output.Buildable<ConnectivityCheck.Out> out) {
        final Output<ExternalHttpRequest.Out> extHttpResponse = doHttpRequest(rc, in);
        // bodyOrNull yields null when the downstream output has no body, and the next check treats
        // that as failure.
        final ExternalHttpRequest.Out extResp = Output.bodyOrNull(extHttpResponse);
        if (Utils.isNullOrEmpty(extResp)) {
            // Copies the downstream codes before adding this handler's failure code, so the caller
            // can see why the external call produced nothing. On success those codes are not
            // copied.
            out.copyResponseCodes(extHttpResponse);
            out.addFailureResponseCode(rc, in);
            return;
        }
        out.body.set(new Rs(extResp));
        out.addSuccessResponseCode(rc, in);
    }

    private Output<ExternalHttpRequest.Out> doHttpRequest(RequestContext rc, ConnectivityCheck.In in) {
        ExternalHttpRequest.In.Buildable externalReq = new ExternalHttpRequest.In.Buildable();
        externalReq.referenceId.set(in.referenceId.get());
        externalReq.url.set(in.url.get());
        externalReq.method.set(in.httpMethod.get());
        // The body and the JSON Content-Type header are set together and only when requestBodyJson
        // is non-empty, so a bodiless GET carries no Content-Type.
        if (!Utils.isNullOrEmpty(in.requestBodyJson.get())) {
            externalReq.body.set(in.requestBodyJson.get());
            externalReq.headers.put("Content-Type", "application/json");
        }
        // Returns the full Output, not just its body, so doProcess can reuse its response codes on
        // failure.
        return InputHandler.handle(rc, externalReq);
    }
}
