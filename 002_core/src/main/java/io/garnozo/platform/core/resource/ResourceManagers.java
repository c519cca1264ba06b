/*
 * Holds the resource manager implementations found through ResourceManagerBinding annotations and
 * returns the one for a binding type in a given request context.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.BiBindingType;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.Bindings;

public class ResourceManagers
{

    private ResourceManagers()
    {}


    private static final Bindings<ResourceManagerBinding, ResourceManager, ResourceManager> ALL =
                    Bindings.<ResourceManagerBinding, ResourceManager, ResourceManager>of(ResourceManagerBinding.class, ResourceManager.class);


    public static <RM extends ResourceManager> RM get(RequestContext rc, BindingType<RM> bindingType)
    {
        // The binding type is cast through raw types to the two-parameter form the registry uses,
        // and the result is cast back to the caller's manager type.
        return (RM)ALL.getImpl(rc, (BiBindingType<ResourceManager, ResourceManager>)(BiBindingType)bindingType);
    }

}
