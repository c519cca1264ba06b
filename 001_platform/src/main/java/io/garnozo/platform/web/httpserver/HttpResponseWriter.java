/*
 * Renders a processed request's output onto a JDK HttpServer exchange as HTML, JSON, plain text or
 * raw bytes, with a status code taken from the output. Five shared writer instances exist, and
 * each request picks one by content type. of(HttpExchange, HttpRoute) prefers a route content type
 * that the request's Content-Type header mentions, then the route's first type, then the header
 * itself. of(String) maps that string to a writer by substring match, with JSON as the fallback.
 * The HTML writer fills a template file with named tokens built from the input's Param fields and
 * from the output. The raw writer hands off to a writer chosen from the header alone when it has
 * no bytes to send.
 */
package io.garnozo.platform.web.httpserver;

import com.sun.net.httpserver.HttpExchange;

import io.garnozo.platform.core.authentication.Authentication;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.authorization.AccessResult;
import io.garnozo.platform.core.authorization.AuthorizationService;
import io.garnozo.platform.core.buildable.BigStringParam;
import io.garnozo.platform.core.buildable.BooleanParam;
import io.garnozo.platform.core.buildable.DoubleParam;
import io.garnozo.platform.core.buildable.NumberParam;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.buildable.PasswordParam;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.environment.EnvironmentManager;
import io.garnozo.platform.core.impl.authorization.AuthorizationPolicies;
import io.garnozo.platform.core.impl.request.http.ContentTypes;
import io.garnozo.platform.core.impl.request.http.HttpRouteImpl;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestProcessingService;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.request.http.ContentType;
import io.garnozo.platform.core.request.http.HttpRoute;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.response.ResponseCode;
import io.garnozo.platform.core.util.Files;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Maps;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;
import io.garnozo.platform.core.util.Value;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

abstract class HttpResponseWriter {
    private static final Logger LOGGER = Logger.getLogger(HttpResponseWriter.class);
    private static final Value<String> TITLE = AppConfig.getString(true, "io.garnozo.platform.web.html.title", "RYNS " + RynsConfiguration.get().getAppName());
    private static final Value<String> INDEX_HTML_FILE = AppConfig.getString(true, "io.garnozo.platform.web.index.html.file", "static/core/html/ryns_index.html");
    private static final Value<String> HEADER_JSON_FILE = AppConfig.getString(true, "io.garnozo.platform.web.html.header.file", "core/json/header.json");
    private static final Value<Boolean> DISABLE_CACHE = AppConfig.getBoolean(true, "io.garnozo.platform.web.html.file.cache.disable", false);
    /**
     * Template contents keyed by file path; it is private, and only getHtmlFileContent writes it,
     * so entries stay until the class is unloaded.
     */
    private static final Map<String, String> HTML_FILE_CACHE = new ConcurrentHashMap<>();
    private static final HtmlWriter HTML_WRITER = new HtmlWriter();
    private static final JsonWriter JSON_WRITER = new JsonWriter();
    private static final TextWriter TEXT_WRITER = new TextWriter();
    /**
     * The two RawWriter instances differ only in the content type used for their error bodies and
     * as the fallback content type in writeResponse.
     */
    private static final RawWriter RAW_WRITER = new RawWriter(ContentTypes.RAW_CONTENT);
    private static final RawWriter PNG_WRITER = new RawWriter(ContentTypes.IMAGE_PNG);
    /**
     * Evaluated against SimpleRequestContext.NC rather than a request's own context, and consulted
     * by requestJson and message to add dev-only detail.
     */
    private static final SupplyOnce<Boolean> IS_DEV = SupplyOnce.withSupplier(() -> EnvironmentManager.currentEnvironment(SimpleRequestContext.NC).isDev());
    /**
     * Unlike the other config fields, this one is resolved with get() once during class
     * initialisation rather than on each use.
     */
    private static final String STATIC_RESOURCE_URL = AppConfig.getString("io.garnozo.platform.web.static.resource.baseUrl", "").get();
    private final ContentType contentType;

    HttpResponseWriter(ContentType contentType) {
        this.contentType = contentType;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /**
     * The header is lowercased, but route type names are compared as they stand. Example: with
     * route types [application/json, text/html] and header "text/html; charset=UTF-8", text/html
     * matches and HTML_WRITER is returned. With an empty header, the first route type
     * application/json gives JSON_WRITER. A null route, or one that is not an HttpRouteImpl,
     * contributes no types, so the header alone decides.
     */
    static HttpResponseWriter of(HttpExchange httpExchange, HttpRoute mapping) {
        String reqContentType = Strings.toLowerCase(HttpServerUtils.getContentType(httpExchange));
        Collection<ContentType> mappingContentTypes = Optional2.ofNullSafeCast(mapping, HttpRouteImpl.class)
                .map(HttpRouteImpl::getContentTypes)
                .orElseGet(List::of);
        String mappingContentType = null;
        if (!Strings.isNullOrEmpty(reqContentType)) {
            // findAny gives no ordering guarantee, so when the header contains several route type
            // names, which one wins is not fixed by list order.
            mappingContentType = mappingContentTypes.stream().filter(c -> reqContentType.contains(c.getName())).findAny().map(ResourceWithName::getName).orElse(null);
        }
        if (Strings.isNullOrEmpty(mappingContentType)) {
            mappingContentType = mappingContentTypes.stream().findFirst().map(ResourceWithName::getName).orElse(null);
        }
        String contentType;
        if (!Strings.isNullOrEmpty(mappingContentType)) {
            contentType = mappingContentType;
        } else {
            contentType = reqContentType;
        }

        return of(contentType);
    }

    /**
     * The checks run in a fixed order (html, plain, raw, png), so a string containing several of
     * these names gets the earliest; null or unmatched strings get JSON_WRITER.
     */
    static HttpResponseWriter of(String contentType) {
        if (contentType != null) {
            if (contentType.contains(ContentTypes.TEXT_HTML.getName())) {
                return HTML_WRITER;
            } else if (contentType.contains(ContentTypes.TEXT_PLAIN.getName())) {
                return TEXT_WRITER;
            } else if (contentType.contains(ContentTypes.RAW_CONTENT.getName())) {
                return RAW_WRITER;
            } else if (contentType.contains(ContentTypes.IMAGE_PNG.getName())) {
                return PNG_WRITER;
            }
        }
        return JSON_WRITER;
    }

    /**
     * Only RawWriter reads the contentType argument, as its fallback content type; the HTML, JSON
     * and text writers ignore it.
     */
    abstract void writeResponse(RequestContext rc, HttpRoute requestMapping, String contentType, Input<?> in, Output<?> out, HttpExchange httpExchange) throws IOException;

    /**
     * The base error bodies are just the status digits, sent with this writer's own content type;
     * HtmlWriter overrides all four with static pages.
     */
    void write404(HttpExchange httpExchange) throws IOException {
        HttpServerUtils.writeData(httpExchange, "404", 404, contentType.getName());
    }

    void write405(HttpExchange httpExchange) throws IOException {
        HttpServerUtils.writeData(httpExchange, "405", 405, contentType.getName());
    }

    void write403(HttpExchange httpExchange) throws IOException {
        HttpServerUtils.writeData(httpExchange, "403", 403, contentType.getName());
    }

    void write500(HttpExchange httpExchange) throws IOException {
        HttpServerUtils.writeData(httpExchange, "500", 500, contentType.getName());
    }

    /**
     * Production only sends the 500 status. Every other environment gets a diagnostic HTML page
     * listing the URI, all request headers, and the exception's message, class and stack trace. An
     * IOException while writing the 500 is rethrown unchecked, whereas a failure writing the
     * diagnostic page is only logged.
     */
    void handleException(Throwable t, HttpExchange httpExchange) {
        LOGGER.warn(t);
        if (EnvironmentManager.currentEnvironment(SimpleRequestContext.NC).isProduction()) {
            try {
                write500(httpExchange);
                return;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<html>").append("<body>");
        htmlBuilder.append("<h1>").append(escapeHtml(Utils.supplyOrNull(() -> httpExchange.getRequestURI().toString()))).append("</h1>");
        // Each header shows its name, the count of its values in parentheses, and the escaped
        // toString of the value list.
        httpExchange.getRequestHeaders().forEach((k, v) -> htmlBuilder.append(String.format("<div>%s = (%d)%s</div>", escapeHtml(k), v.size(), escapeHtml(v))));
        if (t != null) {
            htmlBuilder.append("<h2>").append(escapeHtml(t.getMessage())).append("</h2>");
            htmlBuilder.append("<h3>").append(t.getClass()).append("</h3>");
            htmlBuilder.append("<div>");
            // Stack frames are joined one per line with <br/> separators.
            htmlBuilder.append(Strings.join("<br/>", (Object[]) t.getStackTrace()));
            htmlBuilder.append("</div>");
        }
        htmlBuilder.append("</body>").append("</html>");
        String htmlResponse = htmlBuilder.toString();
        try {
            HttpServerUtils.writeData(httpExchange, htmlResponse, 500, "text/html; charset=UTF-8");
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    // Escapes request-supplied text before it is embedded in HTML output
    private static String escapeHtml(Object value) {
        // Null passes through as null, and StringBuilder.append then writes the text "null" for a
        // missing URI or message.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that the entities added by the later replacements are
        // not escaped a second time.
        return value.toString()
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * Headers must be set before sendResponseHeaders. A length of -1 tells HttpExchange that no
     * response body follows the 302.
     */
    void redirect(HttpExchange httpExchange, String uri) throws IOException {
        HttpServerUtils.writeProcessingTime(httpExchange);
        httpExchange.getResponseHeaders().add("Location", uri);
        httpExchange.sendResponseHeaders(302, -1L);
    }

    /**
     * Only a body that is a RedirectResponse with a non-empty URL triggers the 302; getRedirectUrl
     * is called with null. A true result means the response is already sent, so the caller must
     * not write to the exchange again.
     */
    boolean isRedirected(Output<?> out, HttpExchange httpExchange) throws IOException {
        String redirectUrl = Optional2.ofNullSafeCast(Output.bodyOrNull(out), RedirectResponse.class)
                .map(r -> r.getRedirectUrl(null))
                .get();
        if (!Strings.isNullOrEmpty(redirectUrl)) {
            redirect(httpExchange, redirectUrl);
            return true;
        }
        return false;
    }

    /**
     * A UI hint in the ParamConfig wins over the type mapping. PasswordParam is tested first, and
     * DoubleParam comes before NumberParam, so an instance that is both gets "double". A null
     * param has no hint and falls through to isTextArea(null), which yields "text".
     */
    private static String inputType(Param<?> param) {
        String uiHint = Optional2.ofNullSafe(param)
                .map(p -> p.getParamConfig().getUiHint())
                .get();
        if (!Strings.isNullOrEmpty(uiHint)) {
            return uiHint;
        }
        if (param instanceof PasswordParam) {
            return "password";
        } else if (param instanceof DoubleParam) {
            return "double";
        } else if (param instanceof NumberParam) {
            return "int";
        } else if (param instanceof BooleanParam) {
            return "boolean";
        } else {
            return isTextArea(param) ? "textarea" : "text";
        }
    }

    /**
     * A text field becomes a textarea for a BigStringParam, for a bind hint of "_payload", or when
     * the configured type class is an Input type.
     */
    private static boolean isTextArea(Param<?> param) {
        if (param instanceof BigStringParam) {
            return true;
        }
        Optional2<ParamConfig<?>> config = Optional2.ofNullSafe(param).map(Param::getParamConfig);
        return config.map(c -> "_payload".equals(c.getBindHint())).orElse(false) ||
                config.map(c -> Input.class.isAssignableFrom(c.getTypeClass())).orElse(false);
    }

    private static String getParamValue(Param<?> param) {
        // Strings.valueOf with default "" turns a missing value into an empty string, and the
        // result is HTML-escaped before it reaches template tokens or JSON.
        return escapeHtml(Strings.valueOf(Utils.firstNonNullApply(param, Param::getRaw, Param::get, Param::getDerivedValue), ""));
    }

    /**
     * Checks run in order: service unavailable gives 503, success gives 200, and anything else
     * gives 400. The exception is HTML, where validation results and
     * RequestProcessingService.ALLOWED also give 200. Example: a validation failure is 400 from
     * JsonWriter but 200 from HtmlWriter, so the page renders with its messages.
     */
    int responseCode(RequestContext rc,
                     HttpExchange httpExchange,
                     Output<?> output) {
        if (Output.isServiceUnavailable(output)) {
            return 503;
        }
        if (Output.isSuccess(output)) {
            return 200;
        }
        boolean isHtmlResponse = ContentTypes.TEXT_HTML.equals(getContentType());
        if (isHtmlResponse && (Output.isValidation(output) || RequestProcessingService.ALLOWED.equals(output))) {
            return 200;
        }
        return 400;
    }

    /**
     * Returns null when the field or object is missing, when the field value is not a Param, or
     * when reflective access throws, the last case being logged.
     */
    private static Param<?> getParam(Field f, Object obj) {
        try {
            if (!(f != null & obj != null)) {
                return null;
            }
            return Utils.castOrNull(f.get(obj), Param.class);
        } catch (IllegalAccessException e) {
            LOGGER.error(e);
            return null;
        }
    }

    /**
     * A request with a resolved action gets 403; without one it gets 404, just like an unknown
     * path.
     */
    void writeUnAuthorizedResponse(RequestContext rc, HttpExchange httpExchange) throws IOException {
        if (rc.getAction() != null) {
            write403(httpExchange);
        } else {
            write404(httpExchange);
        }
    }

    /**
     * Renders a full page from a template file whose named tokens carry page metadata, request
     * form data and response JSON.
     */
    private static class HtmlWriter extends HttpResponseWriter {
        HtmlWriter() {
            super(ContentTypes.TEXT_HTML);
        }

        @Override
        void writeUnAuthorizedResponse(RequestContext rc, HttpExchange httpExchange) throws IOException {
            Authentication authentication = AuthenticationService.get(rc).getAuthentication(rc);
            if (authentication == null || authentication.getAuthenticatedUser() == null) {
                redirect(httpExchange, AuthenticationService.get(rc).getLoginUrl(rc, HttpServerUtils.uriPath(httpExchange)));
            } else {
                super.writeUnAuthorizedResponse(rc, httpExchange);
            }
        }

        /**
         * Only the configured index template is cached by this overload; route-specific templates
         * are read from disk or classpath on each call.
         */
        static String getHtmlFileContent(String htmlFilePath) {
            boolean cache = Strings.equalsAny(htmlFilePath, INDEX_HTML_FILE.get());
            return getHtmlFileContent(htmlFilePath, cache);
        }

        static String getHtmlFileContent(String htmlFilePath, boolean cache) {
            // The config switch turns caching off even for callers that force it, such as the
            // admin header JSON.
            if (cache && !DISABLE_CACHE.get()) {
                return Maps.getOrPut(HTML_FILE_CACHE, htmlFilePath, () -> {
                    return Files.LOCAL_OR_CP.getContent(htmlFilePath);
                });
            }
            return Files.LOCAL_OR_CP.getContent(htmlFilePath);
        }

        @Override
        void writeResponse(RequestContext rc, HttpRoute requestMapping, String contentType, Input<?> in, Output<?> out, HttpExchange httpExchange) throws IOException {
            // A route without its own template uses the index file. requestMapping is dereferenced
            // again below for its path, so this writer expects a route.
            String htmlTemplateFile = Optional2.ofNullSafe(requestMapping)
                    .map(HttpRoute::getHtmlTemplateFile)
                    .orElseGet(INDEX_HTML_FILE::get);
            String htmlTemplateFileContent = getHtmlFileContent(htmlTemplateFile);
            String contextName = "/" + RynsConfiguration.get().getAppName();
            // Map.of throws NullPointerException on any null value, so the environment id and
            // route path must be non-null here.
            String pageMetaJson = JsonUtils.toJsonString(Map.of(
                    "environment", EnvironmentManager.currentEnvironment(rc).getId(),
                    "contextName", contextName,
                    "path", requestMapping.getPath(),
                    "blankRequest", HttpServerUtils.isBlankRequest(httpExchange)
            ));
            ResourceExternalMap tokens = new ResourceExternalMap(Map.of(
                    "contextName", contextName,
                    "title", TITLE.get(rc),
                    "pageMetaJson", pageMetaJson,
                    "staticResourceBaseUrl", STATIC_RESOURCE_URL,
                    "request", requestParams(in)
            ));
            // When the body is an HtmlResponse, its tokens are added instead of the four JSON
            // tokens below, so such pages supply their own content.
            Map htmlTokens = Optional2.ofNullSafeCast(out.getBody(), HtmlResponse.class)
                    .map(rc, HtmlResponse::getHtmlTokens)
                    .castGet(Map.class);
            if (htmlTokens != null) {
                tokens.putAll(htmlTokens);
            } else {
                tokens.put("headerJson", pageHeaderJson(rc));
                tokens.put("requestJson", requestJson(rc, in, requestMapping, httpExchange));
                tokens.put("responseHeaderJson", responseHeaderJson(rc, out));
                tokens.put("responseJson", responseJson(rc, out));
            }
            String html = Strings.formatWithNamedTokens(htmlTemplateFileContent, tokens);
            // The status comes from responseCode, so validation failures still render as 200
            // pages.
            HttpServerUtils.writeData(httpExchange, html, responseCode(rc, httpExchange, out), ContentTypes.TEXT_HTML.getName());
        }

        /**
         * Header JSON is served only to authenticated users who pass the SYSTEM_ADMIN_ACCESS
         * policy, and is read with caching forced; everyone else gets "{}".
         */
        private String pageHeaderJson(RequestContext rc) {
            if (AuthenticationService.getAuthenticatedUser(rc) != null) {
                AccessResult result = AuthorizationService.get(rc)
                        .evaluatePolicies(rc, List.of(AuthorizationPolicies.SYSTEM_ADMIN_ACCESS));
                if (AccessResult.isAccessAllowed(result)) {
                    return getHtmlFileContent(HEADER_JSON_FILE.get(rc), true);
                }
            }
            return "{}";
        }

        /**
         * Maps each Param field name of the input to its escaped value for use as the "request"
         * token; a null input gives an empty map.
         */
        private ResourceExternalMap requestParams(Input<?> in) {
            ResourceExternalMap map = new ResourceExternalMap();
            if (in != null) {
                List<Field> fields = ReflectUtils.getAllFields(in, Param.class).collect(Collectors.toList());
                if (!Utils.isNullOrEmpty(fields)) {
                    fields.forEach(f -> {
                        Param<?> param = getParam(f, in);
                        map.put(f.getName(), getParamValue(param));
                    });
                }
            }
            return map;
        }

        /**
         * Describes the request as a form: one entry per Param field with type, name and value,
         * skipping fields typed "none", which only a UI hint can produce. Dev environments add the
         * request class name. Example: class a.b.Outer$In in package a.b gives name "Outer$In" and
         * fullName "a.b.Outer$In".
         */
        private String requestJson(RequestContext rc, Input<?> in, HttpRoute requestMapping, HttpExchange httpExchange) {
            Optional2<Class<?>> reqClass = Optional2.ofNullSafe(in).map(r -> r.getInputType().getRequestClass());
            if (in != null) {
                String name = reqClass.map(c -> c.getName().replaceFirst(c.getPackage().getName() + ".", "")).orElse("");
                String fullName = reqClass.map(Class::getName).orElse("");
                List<Map<String, Object>> params = new ArrayList<>();
                Stream<Field> fields = ReflectUtils.getAllFields(in, Param.class);
                if (!Utils.isNullOrEmpty(fields)) {
                    fields.forEach(f -> {
                        Param<?> param = getParam(f, in);
                        String type = inputType(param);
                        if (!"none".equals(type)) {
                            params.add(Optional2.ofNullSafe(new HashMap<String, Object>())
                                    .accept(m -> {
                                        m.put("type", inputType(param));
                                        m.put("name", f.getName());
                                        m.put("value", getParamValue(param));
                                    })
                                    .castGet(Map.class));
                        }
                    });
                }
                return JsonUtils.toJsonString(Optional2.ofNullSafe(new HashMap<String, Object>())
                        .accept(m -> {
                            if (IS_DEV.get()) {
                                m.put("name", name);
                                m.put("fullName", fullName);
                            }
                            m.put("action", HttpServerUtils.uriPath(httpExchange));
                            m.put("params", params);
                            m.put("actionName", requestMapping.getActionName());
                            m.put("httpMethods", requestMapping.getMethods());
                        }).get());
            }
            return "{}";
        }

        /**
         * Each response code becomes a {type, message} pair; with a null output the result is
         * {"codes":[]}. Map.of requires message to be non-null.
         */
        private static String responseHeaderJson(RequestContext rc, Output<?> out) {
            List<Map<String, String>> codes = new ArrayList<>();
            Optional2.ofNullSafe(out)
                    .map(r -> r.getResponseHeader().getResponseCodes().stream())
                    .accept(s -> {
                        s.forEach(c -> {
                            Map<String, String> code = Map.of("type", c.getType().getName(),
                                    "message", message(rc, c));
                            codes.add(code);
                        });
                    });
            return JsonUtils.toJsonString(Map.of("codes", codes));
        }

        /**
         * Dev environments prefix the code: code E12 with message "Bad input" becomes "E12 - Bad
         * input".
         */
        private static String message(RequestContext rc, ResponseCode c) {
            if (IS_DEV.get()) {
                return c.getCode() + " - " + c.getMessage();
            }
            return c.getMessage();
        }

        /**
         * A String body is wrapped as {"values": body} so the token always holds a JSON object
         * rather than a bare string; a missing output or body gives an empty string.
         */
        private static String responseJson(RequestContext rc, Output<?> out) {
            return Optional2.ofNullSafe(out)
                    .map(Output::getBody)
                    .map(b -> {
                        return b instanceof String ? Utils.nullSafeConsume(new HashMap<>(), m -> m.put("values", b)) : b;
                    })
                    .map(JsonUtils::toJsonString)
                    .orElse("");
        }

        /**
         * These overrides replace the digit-only bodies with static pages from HttpServerUtils and
         * declare no IOException.
         */
        @Override
        void write404(HttpExchange httpExchange) {
            HttpServerUtils.writeStatic404(httpExchange);
        }

        @Override
        void write405(HttpExchange httpExchange) {
            HttpServerUtils.writeStatic405(httpExchange);
        }

        @Override
        void write403(HttpExchange httpExchange) {
            HttpServerUtils.writeStatic403(httpExchange);
        }

        @Override
        void write500(HttpExchange httpExchange) {
            HttpServerUtils.writeStatic500(httpExchange);
        }
    }

    /**
     * Although selected for text/plain, it sends application/json as the content type. String
     * bodies go out verbatim, and other bodies are JSON-encoded.
     */
    private static class TextWriter extends HttpResponseWriter {
        private TextWriter() {
            super(ContentTypes.TEXT_PLAIN);
        }

        @Override
        void writeResponse(RequestContext rc, HttpRoute requestMapping, String contentType, Input<?> in, Output<?> output, HttpExchange httpExchange) throws IOException {
            String responseJson;
            // Failure, error and validation outputs send the list of response codes instead of the
            // body.
            if (Output.isFailureOrErrorOrValidation(output)) {
                responseJson = JsonUtils.toJsonString(output.getResponseHeader().getResponseCodes());
            } else if (output.getBody() instanceof String) {
                responseJson = output.getBody().toString();
            } else {
                responseJson = Optional2.ofNullSafe(output.getBody())
                        .map(JsonUtils::toJsonString)
                        .orElse("");
            }
            HttpServerUtils.writeData(httpExchange, responseJson, responseCode(rc, httpExchange, output), ContentTypes.APPLICATION_JSON.getName());
        }
    }

    /**
     * Sends bytes from a RawResponse body, using its content type and status when present.
     */
    private static class RawWriter extends HttpResponseWriter {
        private RawWriter(ContentType contentType) {
            super(contentType);
        }

        @Override
        void writeResponse(RequestContext rc, HttpRoute requestMapping, String contentType, Input<?> in, Output<?> out, HttpExchange httpExchange) throws IOException {
            // Without a RawResponse body, the content type falls back to the contentType argument
            // and the status to responseCode.
            Optional2<RawResponse> response = Optional2.ofNullSafeCast(out.getBody(), RawResponse.class);
            byte[] content = response.map(RawResponse::getContent).get();
            String cType = response.map(RawResponse::getContentType).orElse(contentType);
            int rCode = response.map(RawResponse::getResponseCode).orElseGet(() -> responseCode(rc, httpExchange, out));
            // A 302 is sent as headers only, before content is examined; no Location header is
            // added here.
            if (rCode == 302) {
                HttpServerUtils.writeProcessingTime(httpExchange);
                httpExchange.sendResponseHeaders(302, -1);
                return;
            }
            // A RawResponse with no bytes yields 404. Without a RawResponse, the writer is
            // re-chosen from the request header alone, and comparing it with this one keeps the
            // call from looping back into itself.
            if (content == null) {
                if (response.get() != null) {
                    write404(httpExchange);
                    return;
                }
                HttpResponseWriter writer = HttpResponseWriter.of(httpExchange, null);
                if (writer != null && this != writer) {
                    writer.writeResponse(rc, requestMapping, cType, in, out, httpExchange);
                    return;
                }
            }
            // Content is still null here only when re-selection returned this same writer.
            HttpServerUtils.writeData(httpExchange, content, rCode, cType);
        }

        /**
         * Defers to the writer chosen from the request header, so a browser asking for HTML gets
         * the login redirect. When that writer is a RawWriter, the base 403/404 choice applies.
         */
        @Override
        void writeUnAuthorizedResponse(RequestContext rc, HttpExchange httpExchange) throws IOException {
            HttpResponseWriter writer = HttpResponseWriter.of(httpExchange, null);
            if (writer instanceof RawWriter) {
                super.writeUnAuthorizedResponse(rc, httpExchange);
                return;
            }
            writer.writeUnAuthorizedResponse(rc, httpExchange);
        }
    }

    /**
     * Unlike TextWriter, it JSON-encodes String bodies as well, so a string is sent as a quoted
     * JSON string.
     */
    private static class JsonWriter extends HttpResponseWriter {
        private JsonWriter() {
            super(ContentTypes.APPLICATION_JSON);
        }

        @Override
        void writeResponse(RequestContext rc, HttpRoute requestMapping, String contentType, Input<?> in, Output<?> out, HttpExchange httpExchange) throws IOException {
            String responseJson;
            if (Output.isFailureOrErrorOrValidation(out)) {
                responseJson = JsonUtils.toJsonString(out.getResponseHeader().getResponseCodes());
            } else {
                responseJson = Optional2.ofNullSafe(out.getBody())
                        .map(JsonUtils::toJsonString)
                        .orElse("");
            }
            HttpServerUtils.writeData(httpExchange, responseJson, responseCode(rc, httpExchange, out), ContentTypes.APPLICATION_JSON.getName());
        }
    }
}
