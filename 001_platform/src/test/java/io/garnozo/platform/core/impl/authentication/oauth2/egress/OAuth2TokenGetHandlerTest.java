/*
 * Starts the program and runs a JDK HttpServer on a free localhost port as the token endpoint,
 * then sends OAuth2TokenGet inputs to it through InputHandler. The server's handler stores the raw
 * form body in a shared AtomicReference, which the test thread reads after each call returns. The
 * handler answers a token only when the form ends with the encoded code, and answers an error
 * otherwise.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import com.sun.net.httpserver.HttpServer;
import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.authentication.oauth2.OAuth2GrantTypes;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * An authorization_code token request to a provider without a redirect URL leaves redirect_uri
 * out of the form; a local server takes the form and answers a token, or an error for a code it
 * rejects.
 */
class OAuth2TokenGetHandlerTest {

    @Test
    void leavesOutAMissingRedirectUri() throws Exception {
        StartedProgram.start();
        AtomicReference<String> form = new AtomicReference<>();
        // Port 0 lets the OS pick a free port; the real port is read back from getAddress when the
        // token URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/token", exchange -> {
            form.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The code "a b" arrives form-encoded as a+b, so the first request gets a 200 token
            // and "expired" gets a 400 error.
            boolean known = form.get().endsWith("code=a+b");
            byte[] token = (known ? "{\"access_token\":\"a1\",\"token_type\":\"Bearer\",\"expires_in\":3600}"
                    : "{\"error\":\"invalid_grant\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 400, token.length);
            exchange.getResponseBody().write(token);
            exchange.close();
        });
        server.start();
        try {
            RequestContext rc = SimpleRequestContext.nc();
            OAuth2TokenGet.In in = new OAuth2TokenGet.In();
            in.oAuth2Provider.set(OAuth2ProviderImpl.builder(ResourceTypes.OAUTH2_AUTH_PROVIDERS, "test").setClientId("c").setClientSecret("s")
                    .setTokenUrl("http://localhost:" + server.getAddress().getPort() + "/token").build());
            in.oAuth2GrantType.set(OAuth2GrantTypes.Enum.authorization_code);
            in.code.set("a b");
            assertEquals("a1", Output.bodyOrNull(InputHandler.handle(rc, in)).getAccessToken());
            // The check is an exact match, so neither the redirect_uri nor the client id or secret
            // appears in the request body.
            assertEquals("grant_type=authorization_code&code=a+b", form.get());

            // A code the provider rejects answers an error body, which is no token.
            in.code.set("expired");
            assertFalse(Output.isSuccess(InputHandler.handle(rc, in)));
        } finally {
            // stop(0) shuts the server down at once, even when an assertion above has failed.
            server.stop(0);
        }
    }
}
