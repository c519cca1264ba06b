/*
 * Static helpers shared by the request handler and response writers for writing responses to a JDK
 * HttpExchange and reading request details. Every write path ends in writeData(byte[]), which sets
 * the content type and processing-time header, records the body length in the request log, sends
 * status and body, and completes the exchange. The processing time depends on the "requestTimer"
 * attribute that RequestHttpHandler sets when a request arrives. Error pages come from fixed
 * classpath HTML files.
 */
package io.garnozo.platform.web.httpserver;

import com.sun.net.httpserver.HttpExchange;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.request.http.ContentTypes;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.logging.AppRequestLog;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.IoUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.StopWatch;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

public interface HttpServerUtils {

    Logger LOGGER = Logger.getLogger(HttpServerUtils.class);
    /**
     * Built once when the interface is initialised; an app code of "ABC" gives
     * X-Ryns-ABC-Processing-Time.
     */
    String PROCESSING_TIME_HEADER = "X-Ryns-" + RynsConfiguration.get().getAppCode() + "-Processing-Time";


    String ERROR_FORBIDDEN_HTML = "static/core/html/403.html";
    String ERROR_NOT_FOUND_HTML = "static/core/html/404.html";
    String ERROR_METHOD_NOT_ALLOWED_HTML = "static/core/html/405.html";
    String ERROR_INTERNAL_ERROR_HTML = "static/core/html/500.html";

    static void writeHtml(final HttpExchange httpExchange, final int rCode,
                          final String htmlFileLocation, final ResourceExternal tokens) throws IOException {
        // Unlike writeStaticErrorPage, this fills named tokens into the template before sending
        // it.
        String htmlFileContent = IoUtils.fileContentFromClassPath(htmlFileLocation);
        String data = Strings.formatWithNamedTokens(htmlFileContent, tokens);
        writeData(httpExchange, data.getBytes(), rCode, ContentTypes.TEXT_HTML.getName());
    }

    static void writeData(final HttpExchange httpExchange, final String data,
                          final int rCode, String contentType) throws IOException {
        // getBytes() uses the platform default charset, and the content type passed in is sent
        // unchanged.
        writeData(httpExchange, data.getBytes(), rCode, contentType);
    }


    static void writeProcessingTime(HttpExchange httpExchange) {
        // Stopping the timer yields the elapsed time. When the attribute is absent or not a
        // StopWatch no header is set, and a null reading is sent as UNKNOWN.
        Optional2.ofNullSafeCast(httpExchange.getAttribute("requestTimer"), StopWatch.class)
                .accept(sw -> httpExchange.getResponseHeaders().set(PROCESSING_TIME_HEADER,
                        Strings.valueOf(sw.stop(), "UNKNOWN")
                ));
    }

    static void writeData(final HttpExchange httpExchange, final byte[] data,
                          final int rCode, String contentType) {
        if (!Utils.isNullOrEmpty(contentType))
            httpExchange.getResponseHeaders().add("Content-Type", contentType);

        // All headers are set before sendResponseHeaders, because the exchange sends them at that
        // call and later changes are not sent.
        writeProcessingTime(httpExchange);

        try {
            if (!Utils.isNullOrEmpty(data)) {
                Optional2.ofNullSafe(HttpExchangeRequestContext.retrieveExisting(httpExchange)).accept(rc ->
                        AppRequestLog.getOrAdd(rc).add(RequestHttpHandler.RESPONSE_CONTENT_LENGTH, data.length));
                // A fixed length equal to the array size tells the client to read exactly
                // data.length bytes; closing the stream then completes the exchange.
                httpExchange.sendResponseHeaders(rCode, data.length);
                final OutputStream os = httpExchange.getResponseBody();
                os.write(data);
                os.close();
            } else {
                // To HttpServer, a length of 0 means a chunked body of unknown length and -1 means
                // no body; closing the exchange completes it.
                httpExchange.sendResponseHeaders(rCode, -1);
                httpExchange.close();
            }
        } catch (IOException ioe) {
            LOGGER.error(ioe, "uriPath: %s", uriPath(httpExchange));
            // IO failures are logged with the path and not rethrown, so callers see the write as
            // finished; closing releases the exchange.
            httpExchange.close();
        }
    }

    static void writeStatic403(final HttpExchange httpExchange) throws RynsException {
        writeStaticErrorPage(httpExchange, ERROR_FORBIDDEN_HTML, 403);
    }

    static void writeStatic404(final HttpExchange httpExchange) throws RynsException {
        writeStaticErrorPage(httpExchange, ERROR_NOT_FOUND_HTML, 404);
    }

    static void writeStatic405(final HttpExchange httpExchange) throws RynsException {
        writeStaticErrorPage(httpExchange, ERROR_METHOD_NOT_ALLOWED_HTML, 405);
    }

    static void writeStatic500(final HttpExchange httpExchange) throws RynsException {
        writeStaticErrorPage(httpExchange, ERROR_INTERNAL_ERROR_HTML, 500);
    }

    static void writeStaticErrorPage(final HttpExchange httpExchange, String htmlTemplate, int rCode)
            throws RynsException {
        try {
            try (InputStream fileStream = IoUtils.getFileInputStreamFromClassPath(htmlTemplate)) {
                // The page bytes are sent as they are, with no token substitution; a missing or
                // unreadable file surfaces as RynsException.
                writeData(httpExchange, fileStream.readAllBytes(), rCode, "text/html; charset=UTF-8");
            }
        } catch (IOException e) {
            throw new RynsException(e);
        }
    }

    static String getOriginFullUrl(HttpExchange httpExchange) {
        final String originUrl = httpExchange.getRequestHeaders().getFirst("io.garnozo.platform.web.http.origin.url");
        // A proxy can pass the original URL in this header; without it the URL is rebuilt from the
        // request.
        if (Strings.isNullOrEmpty(originUrl)) return getUrl(httpExchange);
        return originUrl;
    }

    static String getUrl(HttpExchange httpExchange) {
        final String hostHeader = httpExchange.getRequestHeaders().getFirst("Host");
        final String host = hostHeader != null ? hostHeader
                : httpExchange.getLocalAddress().getHostString() + ":" + httpExchange.getLocalAddress().getPort();
        final String protocol = host.contains("localhost") ? "http" : "https";
        return String.format("%s://%s%s", protocol, host, httpExchange.getRequestURI());
    }

    static String uriPath(HttpExchange httpExchange) {
        return Optional2.ofNullSafe(httpExchange).map(HttpExchange::getRequestURI).map(URI::getPath).get();
    }

    static String getContentType(HttpExchange httpExchange) {
        return httpExchange.getRequestHeaders().getFirst("Accept");
    }

    static boolean isBlankRequest(HttpExchange httpExchange) {
        // Without request data for the exchange, the request counts as not blank.
        return Optional2.ofNullSafe(HttpExchangeRequestData.of(httpExchange))
                .map(HttpExchangeRequestData::isBlankRequest).orElse(false);
    }

    static boolean isHtmlAcceptable(HttpExchange httpExchange) {
        final List<String> accept = httpExchange.getRequestHeaders().get("Accept");
        return accept == null || accept.size() == 0 || accept.contains("*/*")
                || accept.stream().anyMatch(a -> a.startsWith("text/html"));
    }




}
