/*
 * Sends plain HTTP requests to the started program's HTTP port and checks routes that need no
 * sign-in. It covers the echo page, which reads its message from a query parameter, a path segment
 * or a form body, and the liveness answer. It also checks static files, not-found answers shaped
 * by the Accept header, and a 405 for a method a route does not take.
 */
package io.garnozo.platform.common.init;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpRoutesRswTest {

    @BeforeAll
    static void start() {
        StartedProgram.start();
    }

    /**
     * Uses a new client for each call and reads the body as a string whatever its type.
     */
    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The path must begin with "/", since it is appended straight after the port.
     */
    static HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create("http://localhost:" + StartedProgram.HTTP_PORT + path));
    }

    @Test
    void echoAnswersTheMessageOnTheHtmlPage() throws Exception {
        // The echo answer embeds the message as JSON, so the body is searched for
        // "msg":"hi-query".
        HttpResponse<String> query = send(request("/shared_web/echo?msg=hi-query"));
        assertEquals(200, query.statusCode());
        assertTrue(query.body().contains("\"msg\":\"hi-query\""), query.body());

        // The message given as the last path segment reaches the page the same way as the query
        // parameter.
        assertTrue(send(request("/shared_web/echo/hi-path")).body().contains("\"msg\":\"hi-path\""));

        // A form-encoded POST body carries the message as msg=hi-form.
        HttpResponse<String> form = send(request("/shared_web/echo")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("msg=hi-form")));
        assertEquals(200, form.statusCode());
        assertTrue(form.body().contains("\"msg\":\"hi-form\""), form.body());
    }

    @Test
    void livenessAnswersServing() throws Exception {
        HttpResponse<String> response = send(request("/shared_web/health/liveness"));
        assertEquals(200, response.statusCode());
        assertEquals("{\"status\":\"SERVING\"}", response.body());
    }

    @Test
    void staticFilesAndNotFoundAndWrongMethod() throws Exception {
        HttpResponse<String> script = send(request("/static/core/js/ryns_index.js"));
        assertEquals(200, script.statusCode());
        assertTrue(script.headers().firstValue("Content-Type").orElse("").startsWith("text/javascript"));
        // The favicon is served from the site root, outside the /static/ prefix.
        assertEquals(200, send(request("/favicon.ico")).statusCode());
        assertEquals(404, send(request("/static/core/js/missing.js")).statusCode());

        // With Accept text/html, a missing page answers an HTML error page.
        HttpResponse<String> htmlNotFound = send(request("/shared_web/no-such-page").header("Accept", "text/html"));
        assertEquals(404, htmlNotFound.statusCode());
        assertTrue(htmlNotFound.body().contains("<h1>404"));
        // With Accept application/json, the body is only the status code as text.
        HttpResponse<String> plainNotFound = send(request("/shared_web/no-such-page").header("Accept", "application/json"));
        assertEquals(404, plainNotFound.statusCode());
        assertEquals("404", plainNotFound.body());

        // The echo route answers GET and POST but not DELETE, so the method is refused rather than
        // answered as not found.
        assertEquals(405, send(request("/shared_web/echo").DELETE()).statusCode());
    }
}
