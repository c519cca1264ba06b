/*
 * Holds the one app node registered for this process and hands it back for every request, whatever
 * the request context. Other code reaches the shared instance through get(). setCurrentAppNode
 * must run once before getCurrentAppNode returns anything but null, and a second registration
 * fails.
 */
package io.garnozo.platform.core.impl.environment;

import io.garnozo.platform.core.environment.AppNode;
import io.garnozo.platform.core.environment.AppNodeManager;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;

import java.util.Collection;

@ResourceManagerBinding(service = "default", value = AppNodeManager.class)
public class AppNodeManagerImpl
        implements
        AppNodeManager,
        MultiRepositoryResourceManager<AppNode> {

    private static final AppNodeManagerImpl    SINGLETON = new AppNodeManagerImpl();
    private              AppNode               currentAppNode;

    private AppNodeManagerImpl() { }

    public static AppNodeManagerImpl get() { return SINGLETON; }

    @Override
    public AppNode getCurrentAppNode(RequestContext rc) { return currentAppNode; }

    @Override
    public Collection<ResourceRepository<AppNode>> getRepositories() {
        return null;
    }

    /**
     * Synchronized so that two concurrent registrations cannot both see null. The loser throws
     * RynsException naming the old and new nodes.
     */
    synchronized void setCurrentAppNode(AppNode appNode) {
        if (this.currentAppNode == null)
            this.currentAppNode = appNode;
        else
            throw new RynsException("AppNode already registered old: %s, new: %s", this.currentAppNode, appNode);
    }

}
