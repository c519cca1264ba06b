/*
 * Declares the request and response shapes for an outbound connectivity probe. A caller fills In
 * with a target URL, an HTTP method, an optional JSON body and an optional reference id. The bound
 * handler returns Out, which exposes the response from the external HTTP call.
 */
package io.garnozo.platform.common.connectivity;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.BigStringParam;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.request.http.HttpMethod;

public interface ConnectivityCheck {
    class In extends AbstractBuildable implements Input<Out> {
        /**
         * Instance field rather than static, so each In object builds its own type token through
         * InputType.of.
         */
        public final InputType<In> TYPE = InputType.of(In.class);
        @Override public InputType<In> getInputType() {
            return TYPE;
        }

        public final StringParam url = new StringParam(this);
        /**
         * The method parameter is configured with HttpMethods.METHOD_PARAM_CONFIG, which governs
         * how the value is read and converted.
         */
        public final Param<HttpMethod> httpMethod = new Param<>(this, HttpMethods.METHOD_PARAM_CONFIG);
        public final BigStringParam requestBodyJson = new BigStringParam(this);
        /**
         * May stay unset and is copied onto the outgoing request as is.
         */
        public final StringParam referenceId = new StringParam(this); // optional
    }

    interface Out {
        ExternalHttpRequest.Out getExtHttpResp();
    }
}
