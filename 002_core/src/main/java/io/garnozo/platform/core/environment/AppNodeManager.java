/*
 * Resource manager for app nodes, looked up from a request context through its binding type. The
 * static currentAppNode shortcut first resolves the manager for the context and then asks that
 * same manager for the node that is current for that context.
 */
package io.garnozo.platform.core.environment;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface AppNodeManager extends ResourceManager<AppNode> {
    BindingType<AppNodeManager> BINDING = BindingType.of(AppNodeManager.class);

    static AppNodeManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    AppNode getCurrentAppNode(RequestContext rc);

    static AppNode currentAppNode(RequestContext rc) {
        return get(rc).getCurrentAppNode(rc);
    }
}
