/*
 * Describes an HTTP request to an absolute URL and its response of body, status code and headers.
 * Buildable backs each accessor of In with a param and parses method and headers from raw values.
 * Unlike the application request, it carries no application and no internal flag.
 */
package io.garnozo.platform.core.egress;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.LongParam;
import io.garnozo.platform.core.buildable.MapParam;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.request.http.HttpMethod;
import io.garnozo.platform.core.util.Strings;

import java.util.Map;

public interface ExternalHttpRequest {

    interface Out {

        String getResponseBody();

        int getStatusCode();

        /**
         * Response headers map to Object values, unlike the String-only headers sent with the
         * request.
         */
        Map<String, Object> getHeaders();

    }

    interface In extends Input<Out> {

        InputType<In> TYPE = InputType.of(In.class);

        @Override
        default InputType<In> getInputType() {
            return TYPE;
        }

        public String getReferenceId();

        public String getUrl();

        public String getBody();

        public Map<String, String> getHeaders();

        public HttpMethod getMethod();

        public Long getTimeOut();

        class Buildable extends AbstractBuildable implements In {

            /**
             * Raw method values go straight to HttpMethods.getMethod, so whatever that lookup
             * returns, including for an unrecognised name, becomes the param's value.
             */
            private static final ParamConfig<HttpMethod> METHOD_PARAM_CONFIG = new ParamConfig.Builder<HttpMethod>().setParser((c, o) -> HttpMethods.getMethod(o)).build();

            /**
             * Same header parsing as the application request: the raw value, or an empty string
             * when absent, is passed to Strings.toMap with ';' and '=' as the separators.
             */
            private static final ParamConfig<Map<String, String>> HEADERS_PARAM_CONFIG = new ParamConfig.Builder<Map<String, String>>().setParser((c, o) -> Strings.toMap(Strings.valueOf(o, ""), ";", "=")).build();

            public final StringParam referenceId = new StringParam(this);
            public final StringParam url = new StringParam(this);
            public final StringParam body = new StringParam(this);
            public final MapParam<String, String> headers = new MapParam<>(this, HEADERS_PARAM_CONFIG);
            public final Param<HttpMethod> method = new Param<>(this, METHOD_PARAM_CONFIG);
            public final LongParam timeout = new LongParam(this);

            @Override
            public String getReferenceId() {
                return referenceId.get();
            }

            @Override
            public String getUrl() {
                return url.get();
            }

            @Override
            public String getBody() {
                return body.get();
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers.get();
            }

            @Override
            public HttpMethod getMethod() {
                return method.get();
            }

            @Override
            public Long getTimeOut() {
                return timeout.get();
            }

        }

    }

}
