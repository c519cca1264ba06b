/*
 * Resolves the HTTP method resource manager for a request context through its binding key, and
 * gives it the HttpMethod field set.
 */
package io.garnozo.platform.core.request.http;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface HttpMethodManager extends ResourceManager<HttpMethod>
{

    public static final BindingType<HttpMethodManager> BINDING = BindingType.of(HttpMethodManager.class);


    public static HttpMethodManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING);
    }

    /**
     * Replaces the generic Resource field set, so queries from this manager are typed to
     * HttpMethod.
     */
    @Override
    default HttpMethod.Fields<HttpMethod> getFields()
    {
        return HttpMethod.FIELDS;
    }

}
