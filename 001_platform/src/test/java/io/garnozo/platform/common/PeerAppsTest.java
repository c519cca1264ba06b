/*
 * Checks that the program reads users from the identity application, through two admin routes and
 * one direct ApplicationHttpRequest. post sends a form as the system admin, reusing
 * AdminRoutesTest's request builder. The tests then look for user names and ids in the JSON
 * answers.
 */
package io.garnozo.platform.common;

import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.egress.ApplicationHttpRequest;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.request.SimpleRequestContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program reads users from the identity application (1.1$5), here the stand-in stubs/PeerApps.java
 * with the users of stubs/peer-apps.json, which StartedProgram starts and points the program at.
 */
class PeerAppsTest {

    @BeforeAll
    static void start() {
        StartedProgram.start();
    }

    private static HttpResponse<String> post(String path, String form) throws Exception {
        return AdminRoutesTest.post(AdminRoutesTest.request(path, true), "application/x-www-form-urlencoded", form);
    }

    @Test
    void userTraceConfigSetStoresTheIdOfAUserOfTheIdentityApp() throws Exception {
        // The user is given by name, and the answer must carry that user's id.
        HttpResponse<String> set = post("user-trace-config-set", "user=alice&traceExpiresInMinutes=5");
        assertEquals(200, set.statusCode(), set.body());
        assertTrue(set.body().contains("\"userId\":\"1.3.1$1001\""), set.body());
        HttpResponse<String> unknown = post("user-trace-config-set", "user=nobody&traceExpiresInMinutes=5");
        // A name with no matching user comes back as a missing required field user.
        assertTrue(unknown.body().contains("Missing required field(s) user"), unknown.body());
    }

    @Test
    void appResourcesListsTheUsersOfTheIdentityAppWithoutAFilterAndTheMatchingOnesWithOne() throws Exception {
        String users = "resourceType=" + AdminRoutesTest.enc("1$1.3.1");
        // There is no queryFilter, so every listed user name must appear.
        HttpResponse<String> all = post("_app_resources", users);
        assertEquals(200, all.statusCode(), all.body());
        for (String userName : new String[] {"ryns_root", "alice", "bob", "carol"}) {
            assertTrue(all.body().contains("\"userName\":\"" + userName + "\""), all.body());
        }
        HttpResponse<String> bob = post("_app_resources", users + "&queryFilter="
                + AdminRoutesTest.enc("{\"l\":\"userName\",\"o\":\"EQUAL\",\"rv\":\"bob\"}"));
        assertEquals(200, bob.statusCode(), bob.body());
        assertTrue(bob.body().contains("\"userName\":\"bob\""), bob.body());
        assertFalse(bob.body().contains("alice"), bob.body());
    }

    @Test
    void anApplicationRequestNeedsNoHeaders() {
        ApplicationHttpRequest.In.Buildable request = new ApplicationHttpRequest.In.Buildable();
        // The request names an application and a relative URL instead of a full URL. No header is
        // set, and the call must still succeed.
        request.application.set(Apps.Enum.identity);
        request.relativeUrl.set("/identity/_app_resources");
        request.method.set(HttpMethods.POST);
        // The body is sent as raw JSON text.
        request.body.set("{\"resourceType\":\"1$1.3.1\"}");
        Output<ApplicationHttpRequest.Out> response = InputHandler.handle(SimpleRequestContext.nc(), request);
        assertTrue(Output.isSuccess(response));
        assertTrue(response.getBody().getResponseBody().contains("\"userName\":\"alice\""), response.getBody().getResponseBody());
    }
}
