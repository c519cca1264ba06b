/*
 * Resource manager for HTTP routes, resolved per request context, that finds the route for a
 * request path, resolves a route's action and lists a route's content types.
 */
package io.garnozo.platform.core.request.http;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionManager;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.Route;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

import java.util.Collection;

public interface HttpRouteManager extends ResourceManager<HttpRoute>
{

    public static final BindingType<HttpRouteManager> BINDING_TYPE = BindingType.of(HttpRouteManager.class);


    public static HttpRouteManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    public default HttpRoute getByPath(RequestContext rc, String path)
    {
        // Filters on the route's self field with matches_uri, so each candidate route runs
        // matchesUri(path); findOne then picks the result.
        return findOne(rc, SimpleQueryFilter.queryFilter(HttpRoute.FIELDS.self(), HttpRoute.OP_MATCHES_URI, path));
    }

    public default Action getAction(RequestContext rc, Route mapping)
    {
        // A null route gives null without calling the action manager; otherwise the action is
        // looked up by the route's action id.
        return mapping == null ? null : ActionManager.get(rc).getResource(rc, mapping.getActionId());
    }

    public Collection<ContentType> getContentTypes(RequestContext rc, HttpRoute route);

}
