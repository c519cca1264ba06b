/*
 * Builds a canned external HTTP output from a response body and status and adds a response code
 * chosen by the status. Unlike BaseTest.mockExternalRequest, it registers nothing with the
 * handler; it only returns the output.
 */
package io.garnozo.platform.test;

import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.egress.ExternalHttpRequestHandler;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCode;
import io.garnozo.platform.core.response.ResponseCodeTypes;

public class BaseHandlerTestUtils {

    // =========================
    // Simple Mocks
    // =========================

    // Mock External HTTP
    public static Output.Buildable<ExternalHttpRequest.Out> createExternalMockResponse(
            RequestContext rc, Input in, String httpResponseBody, int httpResponseCode
    ) {
        ExternalHttpRequestHandler.Rs resp = new ExternalHttpRequestHandler.Rs(httpResponseBody, httpResponseCode);
        Output.Buildable<ExternalHttpRequest.Out> mockResponse = new Output.Buildable<>();
        mockResponse.body.set(resp);
        mockResponse.build();

        // A status of 204 adds a success code, 404 or 500 adds a failure code, and a 1xx or 3xx
        // status such as 302 adds no code.
        if (httpResponseCode >= 200 && httpResponseCode < 300) {
            ResponseCode success = ResponseCodeTypes.SUCCESS.newCode(rc, in);
            mockResponse.addResponseCode(success);
        } else if (httpResponseCode >= 400) {
            ResponseCode failure = ResponseCodeTypes.FAILURE.newCode(rc, in);
            mockResponse.addResponseCode(failure);
        }
        return mockResponse;
    }
}
