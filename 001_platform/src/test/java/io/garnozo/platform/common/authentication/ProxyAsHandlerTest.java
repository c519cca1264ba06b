/*
 * Signs a request context in as the gateway application and hands it a ProxyAs input naming the
 * identity application. It then sends the returned session id as a bearer token to the
 * user-my-profile-get route. The profile answer must show identity as the authorized user, which
 * ties the token's session to the asked user rather than to the gateway.
 */
package io.garnozo.platform.common.authentication;

import io.garnozo.platform.common.AdminRoutesTest;
import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.impl.authentication.AuthenticationDataBasic;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import org.junit.jupiter.api.Test;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ProxyAs has no route, so it is handled as the program handles inputs: a signed-in system admin
 * asks for another user and gets a token whose session is authorized as that user.
 */
class ProxyAsHandlerTest {

    @Test
    void answersATokenAuthorizedAsTheAskedUser() throws Exception {
        StartedProgram.start();
        RequestContext rc = SimpleRequestContext.nc();
        // The context is authenticated with the gateway application's client id and secret, and
        // ProxyAs then runs under that session.
        AuthenticationService.get(rc).authenticate(rc,
                new AuthenticationDataBasic(Apps.Enum.gateway.getClientId(), Apps.Enum.gateway.getClientSecret()));
        ProxyAs.In.Buildable proxyAs = new ProxyAs.In.Buildable();
        proxyAs.authorizedUser.set(Apps.Enum.identity);
        // bodyOrNull gives null when the handling fails, so getSessionId then fails the test.
        String token = Output.bodyOrNull(InputHandler.handle(rc, proxyAs)).getSessionId();

        // The route is called without the admin flag, so the bearer token alone decides who the
        // caller is.
        HttpResponse<String> profile = HttpClient.newHttpClient().send(AdminRoutesTest.request("user-my-profile-get", false)
                .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, profile.statusCode(), profile.body());
        assertTrue(profile.body().contains("\"authorizedUser\":\"identity\""), profile.body());
    }
}
