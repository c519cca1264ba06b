/*
 * Sends outbound HTTP requests with the JDK HttpClient through one shared instance holding two
 * clients: a default one and one used for hosts ending in .internal. process first returns a
 * registered mock for the request's reference id when the test flag created the mock map. It then
 * checks the URL and method, builds the request with body, timeout and non-null headers, sends it,
 * and wraps the status, body and headers in Rs. Exceptions are logged, then either rethrown by
 * ExceptionService or turned into an ERROR response code. Both timeouts are read from
 * configuration once, at class load.
 */
package io.garnozo.platform.core.impl.egress;

import io.garnozo.platform.core.buildable.Buildable;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.exception.ExceptionService;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.Numbers;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

@HandlerBinding(service = "default", value = ExternalHttpRequest.In.class)
public class ExternalHttpRequestHandler implements InputHandler<ExternalHttpRequest.In, ExternalHttpRequest.Out> {

    Logger LOGGER = Logger.getLogger(ExternalHttpRequestHandler.class);

    /**
     * Values are in milliseconds and default to 30000 when the property does not give a number.
     * They are declared above SINGLETON so they are already set when its constructor runs.
     */
    private static final long CONNECTION_TIMEOUT = Numbers.parseLongOrElse(RynsConfiguration.get().getProperty("io.garnozo.platform.core.egress.connection.timeout"), 30000L);
    private static final long SOCKET_TIMEOUT = Numbers.parseLongOrElse(RynsConfiguration.get().getProperty("io.garnozo.platform.core.egress.socket.timeout"), 30000L);

    /**
     * Built during class initialisation, so a failure in the constructor surfaces as an
     * initialisation error of this class.
     */
    private static final ExternalHttpRequestHandler SINGLETON = new ExternalHttpRequestHandler();

    private final HttpClient httpClient;
    private final HttpClient httpClientInternal;
    /**
     * This map exists only when the test flag is true. Otherwise it is null, and mock lookups
     * return null.
     */
    private final Map<String, ExternalHttpRequest.Out> mockedResponses = AppConfig.getBoolean("io.garnozo.platform.init.environment.is.test.enabled", false).get() ? new HashMap<>() : null;

    /**
     * Both clients share the configured connect timeout. Any failure while building the TLS
     * context is wrapped in a RynsException.
     */
    private ExternalHttpRequestHandler() {
        try {
            httpClient = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofMillis(CONNECTION_TIMEOUT))
                    .build();

            // Client for internal hosts accepts any server certificate
            X509Certificate[] acceptedIssuers = new X509Certificate[0];
            TrustManager[] internalTrustManager = {new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return acceptedIssuers;
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }};

            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, internalTrustManager, new SecureRandom());
            httpClientInternal = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofMillis(CONNECTION_TIMEOUT))
                    .sslContext(sslContext)
                    .build();
        } catch (Exception e) {
            throw new RynsException(e, "Unable to create http client");
        }
    }

    /**
     * Mocks are keyed by reference id, so a second registration under the same id replaces the
     * first.
     */
    public void addMockResponse(String referenceId, ExternalHttpRequest.Out out) {
        mockedResponses.put(referenceId, out);
    }

    public void clearMockResponse(String referenceId) {
        mockedResponses.remove(referenceId);
    }

    public static ExternalHttpRequestHandler get() {
        return SINGLETON;
    }

    /**
     * A mock is checked before validation, so a mocked reference id answers even a request without
     * a URL or method.
     */
    @Override
    public Output<ExternalHttpRequest.Out> process(RequestContext rc, ExternalHttpRequest.In in, boolean validateOnly) {
        Output.Buildable<ExternalHttpRequest.Out> response = new Output.Buildable<>();
        Rs mockedResponse = getMockedResponse(in);
        if (mockedResponse != null) {
            response.body.set(mockedResponse);
            return Buildable.buildIt(response);
        }

        if (Utils.isAnyNull(in.getUrl(), in.getMethod())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.INVALID_PARAMS, "url, method");
            return response;
        }

        try {
            URI uri = URI.create(in.getUrl());
            HttpRequest.Builder httpReq = HttpRequest.newBuilder().uri(uri);
            Utils.nullSafeConsume(in.getMethod(), m -> httpReq.method(m.getName(), getBodyPublisher(in)));
            // A positive caller timeout wins; otherwise SOCKET_TIMEOUT applies. For example, 0
            // gives 30000 ms and 5000 gives 5000 ms. This bounds the wait for the response,
            // separately from the client's connect timeout.
            httpReq.timeout(Duration.ofMillis(Utils.supplyFirst(Numbers::isPositive, in::getTimeOut, () -> SOCKET_TIMEOUT)));
            Map<String, String> headers = in.getHeaders();
            if (!Utils.isNullOrEmpty(headers)) {
                headers.forEach((k, v) -> {
                    // Entries with a null key or value are skipped instead of being passed to
                    // setHeader.
                    if (!Utils.isAnyNull(k, v)) {
                        httpReq.setHeader(k, v);
                    }
                });
            }

            LOGGER.trace(rc, "url: %s", uri);
            // This call blocks until the response arrives or the timeout expires. The client is
            // chosen from the URI host.
            HttpResponse<String> httpResponse = getHttpClient(uri).send(httpReq.build(), HttpResponse.BodyHandlers.ofString());
            // Success is recorded for any HTTP status, including a 500 response, so callers must
            // inspect the status code in Rs.
            response.addSuccessResponseCode(rc, in);
            Rs rs = new Rs(httpResponse);
            response.body.set(rs);
            LOGGER.trace(rc, "status code: %s; body: %s", rs.statusCode, rs.responseBody);
            // These are the outgoing request headers. Any Authorization value is masked whatever
            // the key's case.
            if (headers != null) {
                headers.forEach((k, v) -> LOGGER.trace(rc, "header: %s:%s", k,
                        "Authorization".equalsIgnoreCase(k) ? "***" : v));
            }
        } catch (Exception e) {
            // After logging, ExceptionService may rethrow. Otherwise the exception message becomes
            // an ERROR code and no body is set.
            LOGGER.error(rc, e, "%s-%s", e.getClass().getSimpleName(), e.getMessage());
            ExceptionService.reThrowIfNeeded(rc, e);
            response.addResponseCode(ResponseCodeTypes.ERROR.newCode(rc, in, "Exception: %s", e.getMessage()));
        }
        return Buildable.buildIt(response);
    }

    private HttpClient getHttpClient(URI uri) {
        // A URI without a host yields an empty string, which selects the default client.
        String host = Optional2.ofNullSafe(uri).map(URI::getHost).orElse("");
        if (isInternalHost(host)) {
            return httpClientInternal;
        }
        return httpClient;
    }

    private boolean isInternalHost(String host) {
        // This is a suffix match only: db.internal matches, while internal.example.com and a bare
        // internal do not.
        return host.endsWith(".internal");
    }

    private ExternalHttpRequest.Out mockedResponse(String referenceId) {
        if (mockedResponses == null || Utils.isNullOrEmpty(referenceId)) {
            return null;
        }

        return mockedResponses.get(referenceId);
    }

    private HttpRequest.BodyPublisher getBodyPublisher(ExternalHttpRequest.In in) {
        // A null or empty body is sent as noBody, for any method.
        if (!Utils.isNullOrEmpty(in.getBody())) {
            return HttpRequest.BodyPublishers.ofString(in.getBody());
        }

        return HttpRequest.BodyPublishers.noBody();
    }

    /**
     * Wraps either a real response or a hand-built mock.
     */
    public static class Rs implements ExternalHttpRequest.Out, Loggable {
        private final int statusCode;
        private final Map<String, Object> headers;
        private final String responseBody;

        /**
         * Used for hand-built responses, which carry no headers, so getHeaders returns null.
         */
        public Rs(String responseBody, int statusCode) {
            this(responseBody, statusCode, null);
        }

        private Rs(String responseBody, int statusCode, Map<String, Object> headers) {
            this.responseBody = responseBody;
            this.statusCode = statusCode;
            this.headers = headers;
        }

        public Rs(HttpResponse<String> httpResponse) {
            this(httpResponse.body(), httpResponse.statusCode(),
                    Optional2.ofNullSafe(httpResponse.headers()).map(HttpHeaders::map).castGet(Map.class));
        }

        public String getResponseBody() {
            return responseBody;
        }

        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public Map<String, Object> getHeaders() {
            return headers;
        }

        @Override
        public String toLogString() {
            // Logs the status, header count and body length instead of their contents.
            return Logger.logSafeFormat("rCode: %s, headersCount: %s, contentLength: %s", statusCode, Utils.applyOrNull(headers, Map::size), Utils.applyOrNull(responseBody, String::length));
        }
    }

    public Rs getMockedResponse(ExternalHttpRequest.In in) {
        // A mock whose registered type is not this Rs class is treated as absent.
        return (mockedResponses != null && in != null) ? Utils.castOrNull(mockedResponses.get(in.getReferenceId()), Rs.class) : null;
    }
}
