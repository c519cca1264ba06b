/*
 * Describes one HTTP route and tests whether a request URI fits it. The builder collects the path,
 * content types, methods, HTML template and action name, and the constructor splits the path on
 * "/" into PathPart entries once. A part written as {name} is a path parameter that fits any
 * segment, while other parts must equal the URI segment or pass Strings.matches. Callers use
 * getPathLocation to find which URI segment holds a named parameter, and matchesUri to choose the
 * route.
 */
package io.garnozo.platform.core.impl.request.http;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.request.RouteImpl;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.request.http.ContentType;
import io.garnozo.platform.core.request.http.HttpMethod;
import io.garnozo.platform.core.request.http.HttpRoute;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

public class HttpRouteImpl extends RouteImpl implements HttpRoute {

    /**
     * Built once when the class loads, from the configured app name; an app name of "shop" gives
     * "/shop/".
     */
    public static final String APP_PREFIX = "/" + RynsConfiguration.get().getAppName() + "/";

    private final String path;
    private final Collection<ContentType> contentTypes;
    private final Collection<HttpMethod> methods;
    private final PathPart[] pathParts;
    private final String htmlTemplateFile;
    private final String actionName;

    /**
     * Accepts the content type as a String, resolved through ContentTypes.of, or as another object
     * passed through Utils.castOrNull; a null result gives an empty content type list. The path is
     * always given the app prefix.
     */
    @Deprecated
    public static Builder builder(final ResourceType resourceType, final String instanceId, final Action action, final String path,
                                  final Class<? extends Input<?>> requestClass, final Object contentType) {
        final ContentType ct;
        if (contentType instanceof String s) {
            ct = ContentTypes.of(s);
        } else {
            ct = Utils.castOrNull(contentType, ContentType.class);
        }
        return new Builder(resourceType, instanceId)
                .setAction(action)
                .setAppPrefixPath(path)
                .setRequestClass(requestClass)
                .setContentTypes(ct == null ? List.<ContentType>of() : List.of(ct));
    }

    public static Builder builder(final ResourceType resourceType, final String instanceId) {
        return new Builder(resourceType, instanceId);
    }

    /**
     * Plain concatenation with no slash handling, so "users/{id}" becomes "/shop/users/{id}" but
     * "/users" would become "/shop//users".
     */
    public static String pathWithAppPrefix(final String path) {
        return APP_PREFIX + path;
    }

    protected HttpRouteImpl(final HttpRouteImpl.Builder builder) {
        super(builder);
        path = builder.path;
        // A missing content type collection becomes an empty list, while missing methods stay null,
        // which allows every known method. List.copyOf gives an immutable copy and rejects null
        // elements.
        contentTypes = Utils.applyOr(builder.contentTypes, List::copyOf, List.of());
        methods = Utils.applyOrNull(builder.methods, List::copyOf);
        // A builder with no path makes construction throw here, so setPath or setAppPrefixPath
        // must come before build.
        pathParts = buildPathParts(builder.path);
        htmlTemplateFile = builder.htmlTemplateFile;
        actionName = builder.actionName;
    }

    /**
     * String.split keeps a leading empty segment and drops trailing ones: "/shop/users/{id}" gives
     * four parts, the first empty, and "/" gives none.
     */
    private static PathPart[] buildPathParts(final String path) {
        if (path == null) {
            throw new RynsException("Path cannot be null");
        }
        final String[] strPathParts = path.split("/");
        final PathPart[] pathParts = new PathPart[strPathParts.length];
        if (!Utils.isNullOrEmpty(strPathParts)) {
            int i = 0;
            for (final String pathPart : strPathParts) {
                pathParts[i] = new PathPart(pathPart, i);
                i++;
            }
        }
        return pathParts;
    }

    @Override
    public int getPathLocation(final String name) {
        for (final PathPart pathPart : pathParts) {
            if (name.equals(pathPart.pathParam)) {
                return pathPart.index;
            }
        }
        return -1;
    }

    @Override
    public boolean matchesUri(final String uri) {
        final String[] uriParts = uri.split("/");
        if (pathParts.length != uriParts.length) {
            return false;
        }
        for (int i = 0; i < pathParts.length; i++) {
            final PathPart pp = pathParts[i];
            if (!Utils.isNullOrEmpty(pp.pathParam)) {
                // Path param match - continue..
            } else if (!pp.matches(uriParts[i])) {
                // Neither path param nor full match, this is not a match.
                return false;
            }
            // Greedy match: assume match until disproved.
        }
        return true;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Collection<String> getContentTypeIds() {
        // Maps each stored content type to its resource id; the list is empty, not null, when none
        // were set.
        return Utils.mapCollection(contentTypes, Resource::getId);
    }

    public Collection<ContentType> getContentTypes() {
        return contentTypes;
    }

    @Override
    public Collection<HttpMethod> getMethods() {
        return methods;
    }

    @Override
    public String getHtmlTemplateFile() {
        return htmlTemplateFile;
    }

    @Override
    public String getActionName() {
        return actionName;
    }

    /* Helper Classes */


    private static class PathPart {

        /**
         * Literal text of the segment after filterFirstPart, used for matching.
         */
        private final String pathPart;
        /**
         * Name inside the braces, or null for a literal segment.
         */
        private final String pathParam;
        /**
         * Position of the segment in the split path, as returned by getPathLocation.
         */
        private final int index;

        private PathPart(final String pathPart, final int index) {
            this.pathPart = filterFirstPart(pathPart, index);
            this.index = index;
            // The brace test reads the unfiltered text. "{}" gives an empty name, which matchesUri
            // treats as a literal and compares as "{}".
            if (pathPart.startsWith("{") && pathPart.endsWith("}")) {
                pathParam = pathPart.substring(1, pathPart.length() - 1);
            } else {
                pathParam = null;
            }
        }

        /**
         * Only for the first segment, drops everything up to and including the first "$":
         * "abc$def" becomes "def". With a leading "/", the first segment is empty and stays
         * unchanged.
         */
        static String filterFirstPart(final String path, final int index) {
            if (index == 0) {
                final int dollarIndex = path.indexOf("$");
                if (dollarIndex >= 0) {
                    return path.substring(dollarIndex + 1);
                }
            }
            return path;
        }

        private boolean matches(final String uriPart) {
            // Exact equality is tried first; otherwise Strings.matches decides, with the URI
            // segment first and the stored part second.
            return pathPart.equals(uriPart) || Strings.matches(uriPart, pathPart);
        }

    }


    public static class Builder extends RouteImpl.Builder<Builder, HttpRoute> {


        private String path;

        private Collection<ContentType> contentTypes;

        public String method;

        public Collection<HttpMethod> methods;

        public String htmlTemplateFile;

        public String actionName;

        protected Builder(final ResourceType resourceType, final String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public HttpRouteImpl build() {
            return new HttpRouteImpl(this);
        }

        @Override
        protected Builder thisBuilder() {
            return this;
        }

        public Builder setPath(final String path) {
            this.path = path;
            return this;
        }

        public Builder setAppPrefixPath(final String path) {
            return setPath(pathWithAppPrefix(path));
        }

        public Builder setContentTypes(final ContentType... contentTypes) {
            // A null array goes through Optional2, so List.of is not called on it; a non-null
            // array with a null element makes List.of throw.
            return setContentTypes(Optional2.ofNullSafe(contentTypes).map(List::of).get());
        }

        public Builder setContentTypes(final Collection<ContentType> contentTypes) {
            this.contentTypes = contentTypes;
            return this;
        }

        public Builder setMethods(final Collection<HttpMethod> methods) {
            this.methods = methods;
            return this;
        }

        public Builder setMethods(final HttpMethod... methods) {
            // List.of throws on a null array or on null elements.
            return setMethods(List.of(methods));
        }

        public Builder setHtmlTemplateFile(final String htmlTemplateFile) {
            this.htmlTemplateFile = htmlTemplateFile;
            return this;
        }

        public Builder setActionName(final String actionName) {
            this.actionName = actionName;
            return this;
        }

    }

}
