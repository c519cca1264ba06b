/*
 * Describes a routable HTTP resource with a path, allowed methods, content type ids, a template
 * file and an action name. It adds a matches_uri filter operator, reached through a "me" field
 * whose value is the route itself, so a filter on that field hands each route to its own
 * matchesUri. methodAllowed resolves a method name to a known HttpMethod and checks it against the
 * route's list.
 */
package io.garnozo.platform.core.request.http;

import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.Route;
import io.garnozo.platform.core.resource.template.ResourceWithPath;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Collection;

public interface HttpRoute extends Route, ResourceWithPath
{

    /**
     * Filter operator that lets a query ask each route whether it matches a given URI.
     */
    public static final FilterOp OP_MATCHES_URI = new FilterOp()
    {

        @Override
        public String getName()
        {
            return "matches_uri";
        }

        @Override
        public boolean matches(RequestContext rc, Object left, Object right)
        {
            // A left operand that is null or not an HttpRoute gives false; otherwise the right
            // operand goes to matchesUri as its string form, or as null.
            return Optional2.ofNullSafeCast(left, HttpRoute.class).map(m -> m.matchesUri(Strings.valueOrNull(right))).orElse(false);
        }

    };

    static interface Fields<Q extends HttpRoute> extends Route.Fields<Q>, ResourceWithPath.Fields<Q>
    {

        @Override
        default QueryField<Q> self()
        {
            return field(FIELDS.ME);
        }

        public static class I implements Fields<HttpRoute>
        {

            private I()
            {}

            /**
             * The value function returns the queried object unchanged, so EQUAL and IN compare
             * whole routes and matches_uri receives the route as its left operand.
             */
            private final QueryField<HttpRoute> ME = new QueryFieldBuilder<HttpRoute>().setName("me").setQueryableClass(HttpRoute.class)
                            .setSupportedOps(FilterOps.EQUAL, FilterOps.IN, OP_MATCHES_URI).setValueFunction((c, a) -> a).build();

        }

    }

    public static final HttpRoute.Fields.I FIELDS = new HttpRoute.Fields.I();

    int getPathLocation(String requestUri);

    Collection<String> getContentTypeIds();

    Collection<HttpMethod> getMethods();

    String getHtmlTemplateFile();

    String getActionName();

    boolean matchesUri(String uri);


    /**
     * A method name that HttpMethods does not know is never allowed; a null method list allows
     * every known method, while an empty list allows none.
     */
    public default boolean methodAllowed(String methodString)
    {
        HttpMethod method = HttpMethods.getMethod(methodString);
        if(method == null)
        {
            return false;
        }
        else if(getMethods() == null)
        {
            return true;
        }
        return getMethods().contains(method);
    }

}
