package io.garnozo.platform.common;

import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.impl.environment.Apps;
import org.junit.jupiter.api.Test;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Login with a user name and password sets the auth token cookie, which signs the caller in;
 * session-login sets the cookie from a token, and logout clears it.
 */
class LoginRoutesTest {

    static final String COOKIE = "io.garnozo.platform.authentication.token=";

    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpRequest.Builder request(String path) {
        return AdminRoutesTest.request(path, false);
    }

    @Test
    void loginSessionLoginAndLogout() throws Exception {
        StartedProgram.start();
        HttpResponse<String> login = send(request("login")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("userName=" + Apps.Enum.gateway.getClientId()
                        + "&password=" + Apps.Enum.gateway.getClientSecret())));
        String setCookie = login.headers().firstValue("Set-Cookie").orElse("");
        assertTrue(setCookie.startsWith(COOKIE), login.headers().map().toString());
        String token = setCookie.substring(COOKIE.length(), setCookie.indexOf(';'));

        HttpResponse<String> home = send(request("").header("Cookie", COOKIE + token));
        assertEquals(200, home.statusCode());
        assertTrue(home.body().contains("Welcome to shared_web"), home.body());

        HttpResponse<String> sessionLogin = send(request("session-login?token=" + token));
        assertEquals(200, sessionLogin.statusCode());
        assertEquals(setCookie, sessionLogin.headers().firstValue("Set-Cookie").orElse(""));

        HttpResponse<String> logout = send(request("logout").header("Cookie", COOKIE + token));
        assertEquals(302, logout.statusCode());
        assertTrue(logout.headers().firstValue("Set-Cookie").orElse("").startsWith(COOKIE + "; Max-Age=0"));
    }
}
