/*
 * Calls the started program's admin-only HTTP routes twice, once as the system admin and once
 * anonymously. request builds the GET for a path under /shared_web/ and adds Basic credentials
 * only for the admin, and get sends it. Each test checks the admin answer's status and a fragment
 * of its body, then checks that an anonymous browser request is redirected to login. The builders
 * and the post and enc helpers are public so the other test classes reuse the same program and
 * credentials.
 */
package io.garnozo.platform.common;

import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.impl.environment.Apps;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The admin routes answer a system admin (the gateway's client credentials of the test settings,
 * sent as Basic authorization) and refuse an anonymous caller.
 */
public class AdminRoutesTest {

    @BeforeAll
    static void start() {
        // The program must be running before the first request is sent.
        StartedProgram.start();
    }

    /**
     * A GET of /shared_web/{path}, as the system admin when admin is true, else anonymously.
     */
    public static HttpRequest.Builder request(String path, boolean admin) {
        HttpRequest.Builder request = HttpRequest.newBuilder(
                URI.create("http://localhost:" + StartedProgram.HTTP_PORT + "/shared_web/" + path));
        if (admin) {
            String credentials = Apps.Enum.gateway.getClientId() + ":" + Apps.Enum.gateway.getClientSecret();
            // Basic authorization is the Base64 of "clientId:clientSecret" in UTF-8. The gateway's
            // client credentials are what these tests treat as the system admin.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return request;
    }

    static <T> HttpResponse<T> get(String path, boolean admin, HttpResponse.BodyHandler<T> body) throws Exception {
        // A new HttpClient is made for each call, so no cookies or pooled connections carry over
        // between requests.
        return HttpClient.newHttpClient().send(request(path, admin).build(), body);
    }

    static HttpResponse<String> get(String path, boolean admin) throws Exception {
        return get(path, admin, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Sends the request as a POST of the body, of the content type.
     */
    public static HttpResponse<String> post(HttpRequest.Builder request, String contentType, String body) throws Exception {
        // The Content-Type header is added to the caller's builder, which is then turned into a
        // POST. The builder passed in is changed in place.
        return HttpClient.newHttpClient().send(request.header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    public static String enc(String value) {
        // Form-encodes a value for a query string or a form body. Spaces become '+' and characters
        // such as '$', '{' and '"' are percent-encoded, e.g. "1$1.1" becomes "1%241.1".
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static void assertAnswers(HttpResponse<String> response, int status, String text) {
        // The body is passed as the failure message, so a wrong status shows what the server
        // answered.
        assertEquals(status, response.statusCode(), response.body());
        assertTrue(response.body().contains(text), response.body());
    }

    private static void assertSentToLogin(String path) throws Exception {
        // The request is anonymous and asks for HTML. Without Accept: text/html the same kind of
        // call gets a 403 instead (see resourceView), so this header decides between a refusal and
        // a redirect.
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                request(path, false).header("Accept", "text/html").build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(302, response.statusCode());
        // orElse("") makes a missing Location header fail the contains check instead of throwing.
        assertTrue(response.headers().firstValue("Location").orElse("").contains("/authentication/login"));
    }

    @Test
    void debugAppProps() throws Exception {
        assertAnswers(get("debug/app-props", true), 200, "propertiesJson");
        assertSentToLogin("debug/app-props");
    }

    @Test
    void debugThrowException() throws Exception {
        // A 500 is the expected answer here. The route throws on purpose, and its message must
        // appear in the body.
        assertAnswers(get("debug/throw-exception", true), 500, "This is a test exception.");
        assertSentToLogin("debug/throw-exception");
    }

    @Test
    void httpRequestMappings() throws Exception {
        assertAnswers(get("http-request-mappings", true), 200, "\"path\":\"/shared_web/qr-code\"");
        assertSentToLogin("http-request-mappings");
    }

    @Test
    void resourceTypes() throws Exception {
        assertAnswers(get("ResourceTypes", true), 200, "Environments$Enum");
        // With id the answer is narrowed to that one type, so the other type's name must be
        // absent.
        HttpResponse<String> byId = get("ResourceTypes?id=" + enc("1$1.1"), true);
        assertAnswers(byId, 200, "Apps$Enum");
        assertFalse(byId.body().contains("Environments$Enum"), byId.body());
        String filter = enc("{\"l\":\"id\",\"o\":\"EQUAL\",\"rv\":\"1$1.2.1\"}");
        // Giving both id and filter is rejected with a message, but the status is still 200.
        assertAnswers(get("ResourceTypes?id=" + enc("1$1.1") + "&filter=" + filter, true), 200,
                "Only one field id or filter is required");
        assertSentToLogin("ResourceTypes");
    }

    @Test
    void resourceView() throws Exception {
        // The same resource is fetched first by id, then by resource type plus an equality filter
        // on that id. Both must answer the same fragment.
        assertAnswers(get("resource-view?id=" + enc("1.2.1$1"), true), 200, "[\"DEV_LOCAL\"]");
        String filter = enc("{\"l\":\"id\",\"o\":\"EQUAL\",\"rv\":\"1.2.1$1\"}");
        assertAnswers(get("resource-view?resourceType=" + enc("1$1.2.1") + "&filter=" + filter, true), 200, "[\"DEV_LOCAL\"]");
        // Without the Accept header, an anonymous caller is refused with 403. The line after
        // covers the HTML case.
        assertEquals(403, get("resource-view?id=" + enc("1.2.1$1"), false).statusCode());
        assertSentToLogin("resource-view?id=" + enc("1.2.1$1"));
    }

    @Test
    void connectivity() throws Exception {
        String url = "http://localhost:" + StartedProgram.HTTP_PORT + "/shared_web/echo?msg=hi";
        // The program is asked to call its own echo route over HTTP, so the check goes through a
        // real outbound request. The target URL is encoded as a single query value.
        String path = "connectivity?httpMethod=GET&url=" + enc(url);
        HttpResponse<String> response = get(path, true);
        assertAnswers(response, 200, "\"statusCode\":200");
        assertTrue(response.body().contains("Echo is successful"), response.body());
        assertSentToLogin(path);
    }

    @Test
    void home() throws Exception {
        // The empty path is the home page at /shared_web/.
        assertAnswers(get("", true), 200, "Welcome to shared_web");
        assertSentToLogin("");
    }
}
