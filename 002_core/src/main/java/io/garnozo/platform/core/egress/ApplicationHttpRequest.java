/*
 * Describes an HTTP request addressed to an application by relative URL rather than by full URL,
 * plus its response of status code and body. The In interface fixes the input type and the
 * read-only accessors. Buildable backs each accessor with a typed param, parses headers and method
 * from raw values, and supplies a default for the internal flag when none is set.
 */
package io.garnozo.platform.core.egress;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.BooleanParam;
import io.garnozo.platform.core.buildable.LongParam;
import io.garnozo.platform.core.buildable.MapParam;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.http.HttpMethod;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.util.Strings;

import java.util.Map;

public interface ApplicationHttpRequest {

    interface Out {

        String getResponseBody();

        int getStatusCode();

    }

    interface In extends Input<Out> {

        InputType<In> TYPE = InputType.of(In.class);

        @Override
        default InputType<In> getInputType() {
            return TYPE;
        }

        Application getApplication();

        public String getReferenceId();

        public String getRelativeUrl();

        public String getBody();

        public Map<String, String> getHeaders();

        public HttpMethod getMethod();

        public Long getTimeOut();

        public boolean getIsInternal();

        class Buildable extends AbstractBuildable implements In {

            /**
             * The raw header value is turned into text, with an empty string when absent, and
             * handed to Strings.toMap with ';' and '=' as the separators, so headers can be
             * supplied as a single string.
             */
            private static final ParamConfig<Map<String, String>> HEADERS_PARAM_CONFIG = new ParamConfig.Builder<Map<String, String>>().setParser((c, o) -> Strings.toMap(Strings.valueOf(o, ""), ";", "=")).build();

            public final StringParam referenceId = new StringParam(this);
            public final StringParam relativeUrl = new StringParam(this);
            public final StringParam body = new StringParam(this);
            public final MapParam<String, String> headers = new MapParam<>(this, HEADERS_PARAM_CONFIG);
            /**
             * Method parsing reuses the shared config from HttpMethods, whereas
             * ExternalHttpRequest builds its own parser config.
             */
            public final Param<HttpMethod> method = new Param<>(this, HttpMethods.METHOD_PARAM_CONFIG);
            public final LongParam timeout = new LongParam(this);
            public final ResourceParam<Application> application = new ResourceParam<>(this);
            public final BooleanParam isInternal = new BooleanParam(this);

            @Override
            public String getReferenceId() {
                return referenceId.get();
            }

            @Override
            public String getRelativeUrl() {
                return relativeUrl.get();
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

            @Override
            public boolean getIsInternal() {
                // An unset flag counts as internal: with no value, orElse supplies true and the
                // method returns true; only an explicit false yields false.
                return isInternal.orElse(true).booleanValue();
            }

            @Override
            public Application getApplication() {
                return application.get();
            }

            @Override
            public String toLogString() {
                // Only the application and the relative URL go into the log line, so the body and
                // the headers never appear in it.
                return Logger.logSafeFormat("app: %s, uri: %s", application, relativeUrl);
            }

        }

    }

}
