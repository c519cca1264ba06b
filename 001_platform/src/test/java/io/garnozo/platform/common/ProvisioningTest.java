/*
 * Runs provisioning end to end against the started program, both through the admin routes and by
 * handing inputs straight to InputHandler. start builds one activation of the registry application
 * before any test runs. The mapping and pull-status lookups read that activation back. A local
 * HttpServer answers the activation's outbound calls and records each one in SEEN, so the tests
 * can assert the exact method, path, content type and body that went out. TestProvisioning.USERS,
 * EXTERNAL and SEEN are shared by all tests. Each test therefore works with its own external ids
 * (post-, pull-, push-), so that user(...) lookups by external id do not collide.
 */
package io.garnozo.platform.common;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.common.init.TestProvisioning;
import io.garnozo.platform.common.init.TestProvisioning.User;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.environment.Environments;
import io.garnozo.platform.core.impl.provisioning.ResourcePullStatusPersistable;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationCreate;
import io.garnozo.platform.core.provisioning.ProvisioningRequestBuildable;
import io.garnozo.platform.core.provisioning.ProvisioningResourceType;
import io.garnozo.platform.core.provisioning.ProvisioningResourceTypeCreate;
import io.garnozo.platform.core.provisioning.ProvisioningResourceTypeManager;
import io.garnozo.platform.core.provisioning.ResourceGet;
import io.garnozo.platform.core.provisioning.ResourceMappingManager;
import io.garnozo.platform.core.provisioning.ResourcePatchOut;
import io.garnozo.platform.core.provisioning.ResourcePullStatusManager;
import io.garnozo.platform.core.provisioning.ResourcePush;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Provisioning through the started program, with the test schema "users" and provider of
 * TestProvisioning and an activation of the registry application made by ActivationCreate. A local
 * listener stands for the outside system at the registry's base URL: GET serves the users of
 * EXTERNAL, POST answers a new id, PUT and PATCH answer the body sent.
 */
class ProvisioningTest {

    static {
        // Started before the fields below load the configuration.
        StartedProgram.start();
    }

    private static final Apps.Enum APP = Apps.Enum.registry;
    /**
     * External id to name: the outside system's user list, served on GET. The pull test writes to
     * it before each pull, and the listener reads it on its own thread, so a concurrent map is
     * used.
     */
    private static final Map<String, String> EXTERNAL = new ConcurrentHashMap<>();
    /**
     * One line per request the listener receives, in the form "METHOD path content-type body". Its
     * size also numbers the ids that POST answers.
     */
    private static final List<String> SEEN = new CopyOnWriteArrayList<>();
    private static final RequestContext RC = SimpleRequestContext.nc();
    /**
     * Set once in start and read by the mapping and pull-status lookups.
     */
    private static Activation activation;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back after start. A backlog of
        // 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The context matches every path with this prefix, so it receives both "/api/users/" and
        // "/api/users/push-1".
        server.createContext("/api/users/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            // Push assertions compare whole strings of this shape, for example "PUT
            // /api/users/push-1 application/json {...}", so the header and body must be recorded
            // as received.
            SEEN.add(method + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            String answer = switch (method) {
                // Answers {"users":[{"id":...,"name":...}]}. The list sits under the key set as
                // externalJsonResourcesPath.
                case "GET" -> new Gson().toJson(Map.of("users", EXTERNAL.entrySet().stream()
                        .map(e -> Map.of("id", e.getKey(), "name", e.getValue())).toList()));
                // The request has already been added to SEEN, so the fifth recorded request gets
                // "ext-5". Ids stay distinct because SEEN only grows.
                case "POST" -> "{\"id\":\"ext-" + SEEN.size() + "\"}";
                // PUT, PATCH and any other method echo the request body back.
                default -> body;
            };
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The port is known only once the server has started. The property key is the application
        // id plus ".baseUrl", which points the registry's outbound calls at this listener.
        System.setProperty(APP.getId() + ".baseUrl", "http://localhost:" + server.getAddress().getPort());

        ActivationCreate.In.Buildable create = provisioning(new ActivationCreate.In.Buildable(), APP);
        create.enabled.set(true);
        create.resourceProvider.set(TestProvisioning.PROVIDER);
        // With schema path "users", resource id push-1 expands to "/api/users/push-1". With no
        // resource id it gives "/api/users/", as the POST assertion shows.
        create.outBoundUrlPath.set("/api/${schema.path}/${resourceId}");
        create.externalJsonResourcesPath.set("users");
        Output<Activation> created = InputHandler.handle(RC, create);
        // The output is printed as the failure message, so a refused create shows its response
        // codes.
        assertTrue(Output.isSuccess(created), String.valueOf(created));
        activation = created.getBody();
    }

    /**
     * Sets the application, the test schema and the DEV_LOCAL environment on any provisioning
     * builder, and returns the same builder for chaining.
     */
    private static <B extends ProvisioningRequestBuildable> B provisioning(B in, Apps.Enum app) {
        in.application.set(app);
        in.schema.set(TestProvisioning.SCHEMA);
        in.environment.set(Environments.Enum.DEV_LOCAL);
        return in;
    }

    /**
     * Fills %s with the encoded application id and appends the environment. For example,
     * "prov/%s/users" becomes "prov/<app id>/users?environment=<DEV_LOCAL id>".
     */
    private static String query(Apps.Enum app, String path) {
        return path.formatted(AdminRoutesTest.enc(app.getId())) + "?environment=" + AdminRoutesTest.enc(Environments.Enum.DEV_LOCAL.getId());
    }

    /**
     * Returns null when no user has that external id, so a later field access fails the test with
     * a NullPointerException.
     */
    private static User user(String externalId) {
        return TestProvisioning.USERS.stream().filter(u -> externalId.equals(u.externalId)).findAny().orElse(null);
    }

    @Test
    void postCreatesResourcesAndMappingsGetAnswersAndMissingActivationIsRefused() throws Exception {
        for (String id : List.of("post-1", "post-2")) {
            // Each POST makes a local user through the provider's create and save functions, and a
            // mapping from that user to the external id.
            HttpResponse<String> response = AdminRoutesTest.post(AdminRoutesTest.request(query(APP, "prov/%s/users"), false), "application/json",
                    "{\"externalResource\":{\"id\":\"" + id + "\",\"name\":\"Ann\"}}");
            assertEquals(200, response.statusCode(), response.body());
            User user = user(id);
            assertEquals("Ann", user.name);
            // The mapping is looked up by the local user and the shared activation, and must carry
            // the external id that was posted.
            assertEquals(id, ResourceMappingManager.get(RC).getMapping(RC, user, activation).getExternalResourceId());
        }

        // Reads the first posted user back through ResourceGet by its local id.
        ResourceGet.In.Buildable get = provisioning(new ResourceGet.In.Buildable(), APP);
        get.resourceId.set(user("post-1").getId());
        Output<Collection<ResourceExternal>> got = InputHandler.handle(RC, get);
        assertTrue(Output.isSuccess(got), String.valueOf(got));
        assertEquals(user("post-1").getId(), got.getBody().iterator().next().getValue("id"));

        // The identity application has no activation in this setup, so the same POST is refused
        // with 400 and a message naming the activation.
        HttpResponse<String> none = AdminRoutesTest.post(AdminRoutesTest.request(query(Apps.Enum.identity, "prov/%s/users"), false), "application/json",
                "{\"externalResource\":{\"id\":\"post-3\"}}");
        assertEquals(400, none.statusCode(), none.body());
        assertTrue(none.body().contains("activation"), none.body());
    }

    @Test
    void pullCreatesThenUpdatesAndKeepsOnePullStatus() throws Exception {
        EXTERNAL.put("pull-1", "Cy");
        // The pull asks the listener's GET for the users and saves them through the provider, so
        // "pull-1" becomes a local user named Cy.
        assertEquals(200, AdminRoutesTest.post(AdminRoutesTest.request(query(APP, "provisioning/%s/users/pull-resource"), true), "application/json", "").statusCode());
        assertEquals("Cy", user("pull-1").name);
        // Cast to the persistable type to read its id, version and last pull time.
        ResourcePullStatusPersistable first = (ResourcePullStatusPersistable) ResourcePullStatusManager.get(RC).getResourcePullStatus(RC, activation);
        assertNotNull(first);

        // Renaming the user outside must update the same local user on the next pull, not add a
        // second one; the count check below proves it.
        EXTERNAL.put("pull-1", "Di");
        assertEquals(200, AdminRoutesTest.post(AdminRoutesTest.request(query(APP, "provisioning/%s/users/pull-resource"), true), "application/json", "").statusCode());
        assertEquals("Di", user("pull-1").name);
        assertEquals(1, TestProvisioning.USERS.stream().filter(u -> "pull-1".equals(u.externalId)).count());
        ResourcePullStatusPersistable second = (ResourcePullStatusPersistable) ResourcePullStatusManager.get(RC).getResourcePullStatus(RC, activation);
        // A second pull updates the single pull status of the activation. The id stays the same,
        // the version rises, and the pull time may repeat within the same millisecond, hence >=.
        assertEquals(first.getId(), second.getId());
        assertTrue(second.getVersion() > first.getVersion() && second.getLastPulledAt() >= first.getLastPulledAt());
    }

    @Test
    void pushPostsUnmappedAndPutsMappedAndPatchGoesToTheExternalId() throws Exception {
        // Creates a local user already mapped to push-1 before the push.
        assertEquals(200, AdminRoutesTest.post(AdminRoutesTest.request(query(APP, "prov/%s/users"), false), "application/json", "{\"externalResource\":{\"id\":\"push-1\"}}").statusCode());
        // Eve has no external id, so she has no mapping.
        User local = new User("Eve");
        TestProvisioning.USERS.add(local);

        // With only application, schema and environment set, the push sends the local users
        // outward. The mapped user goes by PUT to its external id, and the unmapped one by POST to
        // the bare path. Each body is {"id": local id}.
        Output<ResourcePush.Out> pushed = InputHandler.handle(RC, provisioning(new ResourcePush.In.Buildable(), APP));
        assertTrue(Output.isSuccess(pushed), String.valueOf(pushed));
        assertTrue(SEEN.contains("PUT /api/users/push-1 application/json {\"id\":\"" + user("push-1").getId() + "\"}"), SEEN.toString());
        assertTrue(SEEN.contains("POST /api/users/ application/json {\"id\":\"" + local.getId() + "\"}"), SEEN.toString());

        // PATCH uses the same external-id path as PUT for a mapped resource.
        ResourcePatchOut.In.Buildable patch = provisioning(new ResourcePatchOut.In.Buildable(), APP);
        patch.resource.set(user("push-1"));
        assertTrue(Output.isSuccess(InputHandler.handle(RC, patch)));
        assertTrue(SEEN.contains("PATCH /api/users/push-1 application/json {\"id\":\"" + user("push-1").getId() + "\"}"), SEEN.toString());
    }

    @Test
    void createdResourceTypeIsFound() {
        // Only the slug is set. The type is then read back by the id the create answered.
        ProvisioningResourceTypeCreate.In.Buildable create = new ProvisioningResourceTypeCreate.In.Buildable();
        create.slug.set("groups");
        Output<ProvisioningResourceType> created = InputHandler.handle(RC, create);
        assertEquals("groups", ProvisioningResourceTypeManager.get(RC).getResource(RC, created.getBody().getId()).getSlug());
    }
}
