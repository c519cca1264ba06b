/*
 * Declares the platform's built-in HTTP routes as constants of one interface, each built with
 * HttpRouteImpl's builder under the resource type RT and its own instance id string, pairing an
 * action, a path, a request class, content types and HTTP methods. Every route constant is passed
 * to ALL.add as it is created, so ALL gathers them in declaration order. Static-file routes go
 * through staticResource, which also records them in a private list exposed as
 * COMMON_STATIC_RESOURCES. The closing lists regroup routes already declared above; because
 * interface fields initialize in textual order, each group must stay below the routes it names.
 */
package io.garnozo.platform.common.init;

import io.garnozo.platform.common.Home;
import io.garnozo.platform.common.authentication.Login;
import io.garnozo.platform.common.authentication.Logout;
import io.garnozo.platform.common.authentication.SessionLogin;
import io.garnozo.platform.common.connectivity.ConnectivityCheck;
import io.garnozo.platform.common.connectivity.Echo;
import io.garnozo.platform.common.debug.ThrowUncaughtException;
import io.garnozo.platform.common.debug.ViewApplicationProperties;
import io.garnozo.platform.common.health.Liveness;
import io.garnozo.platform.common.user.UserMyProfileGet;
import io.garnozo.platform.common.web.StaticResourceGet;
import io.garnozo.platform.core.impl.action.Actions;
import io.garnozo.platform.core.impl.request.http.ContentTypes;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.impl.request.http.HttpRouteImpl;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.logging.UserTraceConfigSet;
import io.garnozo.platform.core.notification.email.EmailMessageGet;
import io.garnozo.platform.core.persist.PersistableCreate;
import io.garnozo.platform.core.persist.PersistableUpdate;
import io.garnozo.platform.core.provisioning.ResourcePost;
import io.garnozo.platform.core.provisioning.ResourcePull;
import io.garnozo.platform.core.qrcode.QRCodeGenerate;
import io.garnozo.platform.core.request.http.HttpRoute;
import io.garnozo.platform.core.request.http.HttpRouteGet;
import io.garnozo.platform.core.resource.AppResourceGet;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.resource.ResourceTypeGet;
import io.garnozo.platform.core.resource.ResourceView;
import io.garnozo.platform.core.util.ListCollector;
import io.garnozo.platform.web.job.JobScheduleOnce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@LoadOnStartup
public interface HttpRoutesRsw {

    /**
     * Has no body on purpose: calling any static method of an interface makes Java initialize it,
     * which runs every field initializer below in order and so fills ALL and the static-resource
     * list.
     */
    static void init() {
    }

    /**
     * Shared by every route built here as the first builder argument.
     */
    ResourceType RT = ResourceTypesRsw.HTTP_ROUTES_RSW;

    /**
     * Collects each route as its field is initialized; each constant below holds the value that
     * add returns.
     */
    ListCollector<HttpRoute> ALL = new ListCollector<>();

    // Holds the routes registered through staticResource
    final class I {
        /**
         * Lives in a nested class because interface fields are always public, static and final;
         * being private, only code in this interface can add to it, and it is filled while
         * CSS_CORE_ANY through FAVICON initialize.
         */
        private static final List<HttpRoute> STATIC_RESOURCES = new ArrayList<>();
    }

    /**
     * Only POST is accepted here, while SESSION_LOGIN and LOGOUT set no methods and get whatever
     * the builder uses by default.
     */
    HttpRoute LOGIN = ALL.add(HttpRouteImpl.builder(RT, "1.1")
        .setAction(Actions.LOGIN)
        .setAppPrefixPath("login")
        .setRequestClass(Login.In.Buildable.class)
        .setContentTypes(ContentTypes.TEXT_HTML)
        .setMethods(HttpMethods.POST)
        .build());

    HttpRoute SESSION_LOGIN = ALL.add(HttpRouteImpl.builder(RT, "1.2")
        .setAction(Actions.SESSION_LOGIN)
        .setAppPrefixPath("session-login")
        .setRequestClass(SessionLogin.In.class)
        .setContentTypes(ContentTypes.TEXT_HTML)
        .build());

    HttpRoute LOGOUT = ALL.add(HttpRouteImpl.builder(RT, "2")
        .setAction(Actions.LOGOUT)
        .setAppPrefixPath("logout")
        .setRequestClass(Logout.In.Buildable.class)
        .setContentTypes(ContentTypes.TEXT_HTML)
        .build());

    /**
     * The only route here that declares no request class.
     */
    HttpRoute NAVIGATION_LINKS_GET = ALL.add(HttpRouteImpl.builder(RT, "3")
        .setPath("navigation-links")
        .setAction(Actions.NAVIGATION_LINKS_GET)
        .setContentTypes(ContentTypes.TEXT_HTML)
        .setMethods(HttpMethods.GET)
        .setRequestClass(null)
        .build());

    /**
     * Accepts POST and GET and is also grouped into DEV_ADMIN_ROUTES at the end.
     */
    HttpRoute RESOURCE_VIEW = ALL.add(HttpRouteImpl.builder(RT, "4")
        .setAction(Actions.RESOURCE_VIEW)
        .setAppPrefixPath("resource-view")
        .setRequestClass(ResourceView.In.class)
        .setMethods(HttpMethods.POST, HttpMethods.GET));

    /**
     * Builds a GET route that answers with raw content for the given path pattern, records it in
     * I.STATIC_RESOURCES and returns it, so callers still add it to ALL themselves.
     */
    static HttpRouteImpl staticResource(String instanceId, String path) {
        HttpRouteImpl route = HttpRouteImpl.builder(RT, instanceId)
            .setAction(Actions.STATIC_RESOURCE)
            .setPath(path)
            .setRequestClass(StaticResourceGet.In.class)
            .setMethods(HttpMethods.GET)
            .setContentTypes(ContentTypes.RAW_CONTENT)
            .build();

        // Recording before returning is what lets COMMON_STATIC_RESOURCES list the route; a static
        // route built without this helper would be missing from that list.
        I.STATIC_RESOURCES.add(route);
        return route;
    }

    /**
     * Each pattern captures the file name and the extension as two groups; for
     * "/static/core/css/app.css" they are "app" and "css", and the non-greedy first group stops at
     * the last dot only because the literal extension must follow it.
     */
    HttpRoute CSS_CORE_ANY = ALL.add(staticResource("5.1", "/static/core/css/(.*?)\\.(css)"));
    HttpRoute JS_CORE_ANY = ALL.add(staticResource("5.2", "/static/core/js/(.*?)\\.(js)"));
    HttpRoute SVG_CORE_ANY = ALL.add(staticResource("5.3", "/static/core/svg/(.*?)\\.(svg)"));
    HttpRoute HTML_CORE_ANY = ALL.add(staticResource("5.4", "/static/core/html/(.*?)\\.(html)"));
    HttpRoute WOFF_RSW_ANY = ALL.add(staticResource("5.5", "/static/core/woff/(.*?)\\.(woff)"));
    HttpRoute TTF_CORE_ANY = ALL.add(staticResource("5.6", "/static/core/ttf/(.*?)\\.(ttf)"));
    /**
     * A fixed path with no capture groups, unlike the patterned routes above.
     */
    HttpRoute FAVICON = ALL.add(staticResource("6", "/favicon.ico"));

    HttpRoute APP_RESOURCE_GET = ALL.add(HttpRouteImpl.builder(RT, "7")
        .setAction(Actions.APP_RESOURCE_GET)
        .setAppPrefixPath("_app_resources")
        .setRequestClass(AppResourceGet.In.Buildable.class)
        .setMethods(HttpMethods.POST)
        .setContentTypes(ContentTypes.APPLICATION_JSON));

    /**
     * The empty prefix places this route at the application's root path.
     */
    HttpRoute HOME = ALL.add(HttpRouteImpl.builder(RT, "8")
        .setAction(Actions.HOME)
        .setAppPrefixPath("")
        .setRequestClass(Home.In.class)
        .setContentTypes(ContentTypes.TEXT_HTML));

    HttpRoute USER_TRACE_CONFIG_SET = ALL.add(HttpRouteImpl.builder(RT, "9")
        .setAction(Actions.USER_TRACE_CONFIG_SET)
        .setAppPrefixPath("user-trace-config-set")
        .setRequestClass(UserTraceConfigSet.In.Buildable.class)
        .setMethods(HttpMethods.POST)
        .setContentTypes(ContentTypes.TEXT_HTML));

    HttpRoute VIEW_PROFILE = ALL.add(HttpRouteImpl.builder(RT, "10")
        .setAction(Actions.VIEW_PROFILE)
        .setAppPrefixPath("user-my-profile-get")
        .setRequestClass(UserMyProfileGet.In.class)
        .setContentTypes(ContentTypes.TEXT_HTML));

    HttpRoute LIVENESS = ALL.add(HttpRouteImpl.builder(RT, "11")
        .setAction(Actions.LIVENESS)
        .setAppPrefixPath("health/liveness")
        .setRequestClass(Liveness.In.class)
        .setContentTypes(ContentTypes.APPLICATION_JSON));

    /**
     * Both persistable routes accept POST only and are grouped into DEV_ADMIN_ROUTES below.
     */
    HttpRoute PERSISTABLE_CREATE = ALL.add(HttpRouteImpl.builder(RT, "12.1")
        .setAction(Actions.PERSISTABLE_CREATE)
        .setAppPrefixPath("persistable/create")
        .setRequestClass(PersistableCreate.In.class)
        .setMethods(HttpMethods.POST)
        .setContentTypes(ContentTypes.TEXT_HTML));

    HttpRoute PERSISTABLE_UPDATE = ALL.add(HttpRouteImpl.builder(RT, "12.2")
        .setAction(Actions.PERSISTABLE_UPDATE)
        .setAppPrefixPath("persistable/update")
        .setRequestClass(PersistableUpdate.In.class)
        .setMethods(HttpMethods.POST)
        .setContentTypes(ContentTypes.TEXT_HTML));

    HttpRoute ECHO = ALL.add(HttpRouteImpl.builder(RT, "13.1")
        .setAction(Actions.ECHO)
        .setAppPrefixPath("echo")
        .setRequestClass(Echo.In.class)
        .setContentTypes(ContentTypes.TEXT_HTML)
        .setMethods(HttpMethods.GET, HttpMethods.POST)
        .build());

    /**
     * Shares ECHO's action and request class but carries the message as the {msg} path placeholder
     * and accepts GET only.
     */
    HttpRoute ECHO_WITH_PATH_PARAM = ALL.add(HttpRouteImpl.builder(RT, "13.2")
        .setAction(Actions.ECHO)
        .setAppPrefixPath("echo/{msg}")
        .setRequestClass(Echo.In.class)
        .setContentTypes(ContentTypes.TEXT_HTML)
        .setMethods(HttpMethods.GET)
        .build());

    /**
     * Uses the PUBLIC_ACCESS action rather than a provisioning-named one, takes {application} and
     * {schema} from the path, and accepts either JSON or HTML content.
     */
    HttpRoute PROVISIONING_RESOURCE_POST = ALL.add(HttpRouteImpl.builder(RT, "14.1")
        .setAction(Actions.PUBLIC_ACCESS)
        .setAppPrefixPath("prov/{application}/{schema}")
        .setRequestClass(ResourcePost.In.Buildable.class)
        .setContentTypes(ContentTypes.APPLICATION_JSON, ContentTypes.TEXT_HTML)
        .setMethods(HttpMethods.POST)
        .build());

    /**
     * The positional builder form passes the resource type, id, action, path, request class and
     * content type in one call instead of through setters.
     */
    HttpRoute CONNECTIVITY_CHECKER = ALL.add(HttpRouteImpl.builder(
        RT, "10.0", Actions.CONNECTIVITY_CHECKER, "connectivity", ConnectivityCheck.In.class, ContentTypes.TEXT_HTML
    ).build());

    HttpRoute RESOURCE_TYPES = ALL.add(HttpRouteImpl.builder(
        RT, "11.0", Actions.RESOURCE_TYPES_VIEW, "ResourceTypes", ResourceTypeGet.In.class, ContentTypes.TEXT_HTML
    ).build());

    HttpRoute DEBUG_APPLICATION_PROPERTIES = ALL.add(HttpRouteImpl.builder(RT, "12.0")
        .setAction(Actions.DEBUG_APPLICATION_PROPERTIES)
        .setAppPrefixPath("debug/app-props")
        .setRequestClass(ViewApplicationProperties.In.class)
        .setContentTypes(ContentTypes.TEXT_HTML)
        .setMethods(HttpMethods.GET, HttpMethods.POST));

    HttpRoute DEBUG_RAISE_UNCAUGHT_EXCEPTION = ALL.add(HttpRouteImpl.builder(
        RT, "12.0.2", Actions.DEBUG_RAISE_UNCAUGHT_EXCEPTION, "debug/throw-exception", ThrowUncaughtException.In.class, ContentTypes.TEXT_HTML
    ).build());

    HttpRoute QR_CODE = ALL.add(HttpRouteImpl.builder(
        RT, "13.0", Actions.QR_CODE, "qr-code", QRCodeGenerate.In.class, ContentTypes.IMAGE_PNG
    ).build());

    HttpRoute HTTP_REQUEST_MAPPING_GET = ALL.add(HttpRouteImpl.builder(
        RT, "17.0", Actions.HTTP_REQUEST_MAPPINGS_GET, "http-request-mappings", HttpRouteGet.In.class, ContentTypes.TEXT_HTML
    ).build());

    HttpRoute EMAIL_MESSAGE_GET = ALL.add(HttpRouteImpl.builder(
        RT, "19.0", Actions.EMAIL_MESSAGE_GET, "email-message", EmailMessageGet.In.class, ContentTypes.TEXT_HTML
    ).build());


    /**
     * Restricts the route to the HttpMethods.WRITE_METHODS set after the positional builder call.
     */
    HttpRoute JOB_SCHEDULE_ONCE = ALL.add(HttpRouteImpl.builder(
        RT, "20.0", Actions.JOB_SCHEDULE_ONCE, "jobs/schedule-once", JobScheduleOnce.In.class, ContentTypes.TEXT_HTML
    ).setMethods(HttpMethods.WRITE_METHODS).build());

    /**
     * Takes the same {application} and {schema} placeholders as the provisioning POST route under
     * a different path.
     */
    HttpRoute PULL_RESOURCE = ALL.add(HttpRouteImpl.builder(
        RT, "22.0", Actions.PROV_RESOURCE_PULL, "provisioning/{application}/{schema}/pull-resource", ResourcePull.In.Buildable.class, ContentTypes.TEXT_HTML
    ).setMethods(HttpMethods.WRITE_METHODS).build());

    /**
     * List.of rejects null elements, so if a group were moved above a route it names, that field
     * would still be null and interface initialization would fail with a NullPointerException.
     */
    List<HttpRoute> HEALTH_ROUTES = List.of(LIVENESS);
    List<HttpRoute> AUTHENTICATION_ROUTES = List.of(LOGIN, LOGOUT, SESSION_LOGIN);
    List<HttpRoute> COMMON_DEBUG_ROUTES = List.of(ECHO, ECHO_WITH_PATH_PARAM, USER_TRACE_CONFIG_SET);
    /**
     * An unmodifiable view over the private list, not a copy, so it also shows any route a later
     * staticResource call adds.
     */
    List<HttpRoute> COMMON_STATIC_RESOURCES = Collections.unmodifiableList(I.STATIC_RESOURCES);

    /**
     * Groups the persistable create and update routes with RESOURCE_VIEW; as an immutable List.of
     * it cannot be extended at run time.
     */
    List<HttpRoute> DEV_ADMIN_ROUTES = List.of(
        PERSISTABLE_CREATE,
        PERSISTABLE_UPDATE,

        RESOURCE_VIEW
    );
}
