/*
 * Serves every request on the context registered by HttpServerStartHandler. It resolves the route
 * for the URI path and builds the request data, response writer and request context for the
 * exchange. It rejects unknown paths and disallowed methods, runs the request through
 * RequestProcessingService and lets HttpResponseWriter write the outcome. A finally block fills
 * the application request log for each request that got past route lookup, including early 404 and
 * 405 returns. Any throwable goes to a fresh writer's exception handling.
 */
package io.garnozo.platform.web.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.AppRequestLog;
import io.garnozo.platform.core.logging.LogField;
import io.garnozo.platform.core.logging.LoggingService;
import io.garnozo.platform.core.request.RequestProcessingService;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.request.http.HttpRoute;
import io.garnozo.platform.core.request.http.HttpRouteManager;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.StopWatch;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Tuple2;
import io.garnozo.platform.core.util.Utils;

class RequestHttpHandler implements HttpHandler {
    private RequestHttpHandler() {}

    private static final LogField REQUEST_ID = LogField.withOrder(0.1);
    private static final LogField REQUEST_URI = LogField.withOrder(0.2);
    private static final LogField RESPONSE_STATUS = LogField.withOrder(0.3);
    private static final LogField REQUEST_PROCESSING_TIME = LogField.withOrder(0.4);
    /**
     * Package-visible so HttpServerUtils.writeData can add the body length under the same log
     * field.
     */
    static final LogField RESPONSE_CONTENT_LENGTH = LogField.withOrder(0.5);
    private static final LogField AUTHENTICATED_USER_ID = LogField.withOrder(0.6);
    private static final LogField AUTHORIZED_USER_ID = LogField.withOrder(0.7);
    private static final LogField SESSION_ID = LogField.withOrder(0.8);


    public static RequestHttpHandler get() {
        return SINGLETON;
    }

    private static final RequestHttpHandler SINGLETON = new RequestHttpHandler();
    private static final String HEADER_REQUEST_ID = "X-Ryns-Request-Id";
    /**
     * Resolved once for the singleton from configuration: an app code of ABC gives the header
     * X-Ryns-ABC-Version, and a missing version is sent as UNDEFINED.
     */
    private final String appVersionHeaderKey = "X-Ryns-" +
            RynsConfiguration.get().getAppCode() + "-Version";
    private final String appVersion = Strings.valueOf(RynsConfiguration.get().getAppVersion(), "UNDEFINED");

    @Override
    public void handle(HttpExchange httpExchange) {
        final StopWatch requestTimer = StopWatch.startNew();
        // This attribute is read by HttpServerUtils.writeProcessingTime for the response header,
        // while requestTimer above measures the time logged in the finally block.
        httpExchange.setAttribute("requestTimer", StopWatch.startNew());
        try {
            final String path = HttpServerUtils.uriPath(httpExchange);

            final HttpRouteManager httpRouteManager = HttpRouteManager.get(SimpleRequestContext.NC);
            // Route lookup happens before the request context exists, so it uses the NC context. A
            // null mapping is still passed to the three factories below and then answered with
            // 404.
            HttpRoute mapping = httpRouteManager.getByPath(SimpleRequestContext.NC, path);
            final HttpExchangeRequestData requestData = HttpExchangeRequestData.of(httpExchange, mapping);
            final HttpResponseWriter responseWriter = HttpResponseWriter.of(httpExchange, mapping);
            final HttpExchangeRequestContext rc = HttpExchangeRequestContext.of(httpExchange, mapping);
            // rc is closed when this block ends, including on the early returns below.
            try (rc) {
                if (mapping == null) {
                    responseWriter.write404(httpExchange);
                    return;
                }
                final String httpMethod = httpExchange.getRequestMethod();
                boolean evaluateAccessOnly = false;
                if (!mapping.methodAllowed(httpMethod)) {
                    // a disallowed GET from a browser is still evaluated for access only
                    if (!Strings.equalsAny(HttpMethods.GET.getName(), httpMethod)
                            || !HttpServerUtils.isHtmlAcceptable(httpExchange)) {
                        // A disallowed POST, or a disallowed GET whose Accept is application/json,
                        // ends here with 405.
                        responseWriter.write405(httpExchange);
                        return;
                    }
                    evaluateAccessOnly = true;
                }
                Optional2.ofNullSafe(httpExchange.getResponseHeaders()).accept(h -> {
                    // Request id and app version headers are set before processing, so they are in
                    // place whatever response is written next.
                    h.set(HEADER_REQUEST_ID, rc.getRequestId());
                    h.set(appVersionHeaderKey, appVersion);
                });
                Tuple2<Input<?>, Output<?>> reqRes =
                        RequestProcessingService.get(rc)
                                .processRequest(rc, mapping, requestData, requestData, evaluateAccessOnly);

                final String headerAccept = httpExchange.getRequestHeaders().getFirst("Accept");
                final String contentType =
                        Optional2.ofNullSafe(httpRouteManager.getContentTypes(rc, mapping))
                                .map(Utils::findFirst).map(ResourceWithName::getName).orElse(headerAccept);

                // The output is compared with the service's marker outputs using equals; any other
                // output is either a redirect or a normal response.
                if (RequestProcessingService.REQ_NOT_FOUND.equals(reqRes.getB())) {
                    responseWriter.write404(httpExchange);
                } else if (RequestProcessingService.UN_AUTHORIZED_OUTPUT.equals(reqRes.getB())) {
                    responseWriter.writeUnAuthorizedResponse(rc, httpExchange);
                } else if (!responseWriter.isRedirected(reqRes.getB(), httpExchange)) {
                    responseWriter.writeResponse(rc, mapping, contentType,
                            reqRes.getA(), reqRes.getB(), httpExchange);
                }

                return;
            } finally {
                // Logging runs only when a LoggingService exists for rc, and it also runs after
                // any of the returns above.
                Optional2.ofNullSafe(LoggingService.get(rc)).accept(l -> {
                    AppRequestLog log = AppRequestLog.getOrAdd(rc);
                    log.set(REQUEST_ID, rc.getRequestId());
                    log.set(REQUEST_URI, HttpServerUtils.uriPath(httpExchange));
                    // getResponseCode gives the status already sent, or -1 if no response headers
                    // have been sent yet.
                    log.set(RESPONSE_STATUS, httpExchange.getResponseCode());
                    log.set(REQUEST_PROCESSING_TIME, requestTimer.stop());

                    Authentication authentication = AuthenticationService.get(rc).getAuthentication(rc);
                    if(authentication != null) {
                        final User authenticatedUser = authentication.getAuthenticatedUser();
                        final User authorizedUser = authentication.getAuthorizedUser();
                        log.set(AUTHENTICATED_USER_ID, authenticatedUser);
                        // The authorized user is logged only when it differs from the
                        // authenticated one, so an ordinary login shows a single user id.
                        log.set(AUTHORIZED_USER_ID, authenticatedUser.equals(authorizedUser)?null:authorizedUser);
                        log.set(SESSION_ID, authentication.getUserSession());
                    }

                    log.add(RESPONSE_CONTENT_LENGTH, 0);
                    l.logAppRequest(rc, log);
                });
            }
        } catch (Throwable t) {
            // Any failure, including one from route lookup or logging, goes to a writer built
            // without a route, since the mapping may not exist at this point.
            HttpResponseWriter.of(httpExchange, null).handleException(t, httpExchange);
        }
    }
}
