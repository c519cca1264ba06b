/*
 * Exercises the cookie-based session. login posts the admin's client credentials as a form and
 * returns the Set-Cookie header, and token cuts the token out of it. The tests then replay that
 * token as a cookie, as a query parameter and as a Bearer header. The second test also reads the
 * token's payload through the authentication service, signs a copy whose exp is in the past, and
 * checks that both that copy and the logged-out token are refused.
 */
package io.garnozo.platform.common;

import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.impl.crypto.Cryptos;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.jwt.JwtBuild;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import org.junit.jupiter.api.Test;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Login with a user name and password sets the auth token cookie, which signs the caller in;
 * session-login sets the cookie from a token, and logout clears it and ends the session.
 */
class LoginRoutesTest {

    /**
     * This is the cookie name followed by '='. A Set-Cookie value begins with it, and the token
     * runs up to the first ';'.
     */
    static final String COOKIE = "io.garnozo.platform.authentication.token=";

    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpRequest.Builder request(String path) {
        return AdminRoutesTest.request(path, false);
    }

    /**
     * Logs the system admin in and answers the Set-Cookie header it gets.
     */
    static String login() throws Exception {
        // The program is started here rather than in a @BeforeAll, so every caller of login gets a
        // running program.
        StartedProgram.start();
        HttpResponse<String> login = AdminRoutesTest.post(request("login"), "application/x-www-form-urlencoded",
                "userName=" + Apps.Enum.gateway.getClientId() + "&password=" + Apps.Enum.gateway.getClientSecret());
        String setCookie = login.headers().firstValue("Set-Cookie").orElse("");
        assertTrue(setCookie.startsWith(COOKIE), login.headers().map().toString());
        return setCookie;
    }

    static String token(String setCookie) {
        // For example, "…token=abc; Path=/" gives "abc". The header must have an attribute after
        // the token: with no ';', indexOf returns -1 and substring throws.
        return setCookie.substring(COOKIE.length(), setCookie.indexOf(';'));
    }

    @Test
    void loginSessionLoginAndLogout() throws Exception {
        String setCookie = login();
        String token = token(setCookie);

        HttpResponse<String> home = send(request("").header("Cookie", COOKIE + token));
        assertEquals(200, home.statusCode());
        assertTrue(home.body().contains("Welcome to shared_web"), home.body());

        HttpResponse<String> sessionLogin = send(request("session-login?token=" + token));
        assertEquals(200, sessionLogin.statusCode());
        // session-login must answer the very same Set-Cookie header as login did, attributes
        // included.
        assertEquals(setCookie, sessionLogin.headers().firstValue("Set-Cookie").orElse(""));

        HttpResponse<String> logout = send(request("logout").header("Cookie", COOKIE + token));
        assertEquals(302, logout.statusCode());
        // The cookie is cleared with an empty value and Max-Age=0.
        assertTrue(logout.headers().firstValue("Set-Cookie").orElse("").startsWith(COOKIE + "; Max-Age=0"));
    }

    /**
     * After logout the same token is refused at once, as cookie and as Bearer; a token whose exp
     * has passed is refused; exp is about now plus the session length, in seconds.
     */
    @Test
    void logoutEndsTheSessionAndTheTokenExpires() throws Exception {
        String token = token(login());
        RequestContext rc = SimpleRequestContext.nc();
        // The token is parsed in-process with a request context of its own. This gives the exp,
        // sId and sKey claims used below.
        Map<String, ?> payload = AuthenticationService.get(rc).parseAuthJwt(rc, token).getPayload();
        long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        long exp = ((Number) payload.get("exp")).longValue();
        // exp is in seconds since the epoch and must lie within 60 s of now plus 30 minutes. For
        // example, now = 1000 gives an expected 2800, so any exp from 2741 to 2859 passes.
        assertTrue(Math.abs(exp - (nowSeconds + TimeUnit.MINUTES.toSeconds(30))) < 60, String.valueOf(exp));

        // The copy keeps the real token's session claims and is signed with RS256 and the same
        // crypto. Only exp differs, set 60 s in the past, so a refusal can come only from expiry.
        JwtBuild.In expired = new JwtBuild.In();
        expired.signAlgorithm.set("RS256");
        expired.payload.put("sId", payload.get("sId"));
        expired.payload.put("sKey", payload.get("sKey"));
        expired.payload.put("exp", nowSeconds - 60);
        expired.crypto.set(Cryptos.AUTHN_CRYPTO);
        assertRefused(Output.bodyOrNull(InputHandler.handle(rc, expired)).getEncodedToken());

        // The token is checked once more before logout, so the refusal afterwards can only come
        // from the logout.
        assertEquals(200, send(admin("Cookie", COOKIE + token)).statusCode());
        assertEquals(302, send(request("logout").header("Cookie", COOKIE + token)).statusCode());
        // The token's exp has not passed yet, so this refusal shows that logout ended the session
        // on the server, not just the cookie.
        assertRefused(token);
    }

    private static HttpRequest.Builder admin(String header, String value) {
        // A system-admin route asked for as HTML, so a refused token gets a redirect to login
        // rather than a 403.
        return request("debug/app-props").header("Accept", "text/html").header(header, value);
    }

    private static void assertRefused(String token) throws Exception {
        // Both ways of carrying the token are tried, and each must be turned away.
        for (HttpRequest.Builder request : List.of(admin("Cookie", COOKIE + token), admin("Authorization", "Bearer " + token))) {
            HttpResponse<String> response = send(request);
            assertEquals(302, response.statusCode(), response.body());
            assertTrue(response.headers().firstValue("Location").orElse("").contains("/authentication/login"));
        }
    }
}
