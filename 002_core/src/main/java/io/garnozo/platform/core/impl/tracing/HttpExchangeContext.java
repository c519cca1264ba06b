/*
 * Adapts a JDK HttpServer exchange to the platform's inbound-request and outbound-response tracing
 * views, so one object describes both sides of the same call. Method, URI, path and response code
 * are read live from the wrapped exchange on each call. The error message is the only state held
 * here, and the caller sets it separately.
 */
package io.garnozo.platform.core.impl.tracing;

import com.sun.net.httpserver.HttpExchange;

import io.garnozo.platform.core.tracing.InboundHttpRequestContext;
import io.garnozo.platform.core.tracing.OutboundHttpResponseContext;
import io.garnozo.platform.core.util.Optional2;

import java.net.URI;

public class HttpExchangeContext
        implements InboundHttpRequestContext, OutboundHttpResponseContext {

    private final HttpExchange exchange;
    private String errorMessage;

    public HttpExchangeContext(HttpExchange exchange) {
        this.exchange = exchange;
    }

    @Override
    public String getRequestMethod() {
        return exchange.getRequestMethod();
    }

    @Override
    public String getRequestURI() {
        return Optional2.ofNullSafe(exchange)
                .map(HttpExchange::getRequestURI)
                .map(URI::toString)
                .get();
    }

    @Override
    public String getRequestPath() {
        return Optional2.ofNullSafe(exchange)
                .map(HttpExchange::getRequestURI)
                .map(URI::getPath)
                .get();
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public Boolean isError() {
        // The JDK reports -1 until response headers are sent, so this stays false before then. For
        // example, 404 or 500 gives true, and 200 or 302 gives false.
        return exchange.getResponseCode() >= 400;
    }

    @Override
    public int getResponseCode() {
        return exchange.getResponseCode();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
