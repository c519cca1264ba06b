/*
 * Defines resource types as Java resources registered under the RESOURCE_TYPE type. The Builder
 * prefixes the instance id with the application's instance id and rejects the reserved id and the
 * separator character. build() then constructs the type, which registers it through JavaResource's
 * Builder constructor and its duplicate checks. Each type carries a name, a secured flag, and an
 * optional function that gives its resource manager for a request.
 */
package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.resource.ResourceUtils;

import java.util.Collection;
import java.util.function.Function;

public class ResourceTypeImpl extends JavaResource implements ResourceType {
    private final String name;
    private final Function<RequestContext, ResourceManager<?>> resourceManagerFunction;
    private final boolean secured;

    static ResourceTypeImpl.Builder builder(Application application, ResourceType baseResourceType) {
        // A derived builder reuses the base type's instance id under the new application and
        // copies its manager function when the base is a ResourceTypeImpl; the name and secured
        // flag are not copied.
        ResourceTypeImpl.Builder builder = builder(application, ResourceUtils.getInstanceId(baseResourceType));
        if (baseResourceType instanceof ResourceTypeImpl) {
            ResourceTypeImpl that = (ResourceTypeImpl) baseResourceType;
            builder.setResourceManagerFunction(that.resourceManagerFunction);
        }
        return builder;
    }

    static ResourceTypeImpl.Builder builder(Application application, String iId) {
        return new ResourceTypeImpl.Builder(application, iId);
    }

    private ResourceTypeImpl(ResourceTypeImpl.Builder builder) {
        super(builder);
        this.name = builder.name;
        this.secured = builder.secured;
        this.resourceManagerFunction = builder.resourceManagerFunction;
    }

    public ResourceManager<?> getResourceManager(RequestContext rc) {
        // A type built without a manager function gives a null manager, and
        // ResourceTypeManagerImpl returns that as is.
        return resourceManagerFunction != null ? resourceManagerFunction.apply(rc) : null;
    }

    public static class Builder extends JavaResource.Builder<ResourceType> {
        private String name;
        private Function<RequestContext, ResourceManager<?>> resourceManagerFunction;
        private boolean secured;

        private Builder(Application application, String iId) {
            // Example: application instance id "app" with iId "user" gives the instance id
            // "app.user".
            super(ResourceTypes.RESOURCE_TYPE, String.format("%s.%s", ResourceUtils.getInstanceId(application), iId));
            // The check runs on the prefixed id, not on iId alone.
            if (ResourceTypes.RESOURCE_TYPE.getResourceTypeId().equals(instanceId)) {
                throw new RynsException("%s is reserved for resource type", ResourceTypes.RESOURCE_TYPE.getResourceTypeId());
            }

            // A "$" in the instance id would give ResourceId's split more than two parts, so it is
            // rejected at build time.
            if (instanceId.contains(ResourceId.SEPARATOR)) {
                throw new RynsException("%s is not a valid character for resource type id", ResourceId.SEPARATOR);
            }
        }

        public ResourceTypeImpl.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public ResourceTypeImpl build(Collection<ResourceType> collection) {
            // If registration throws on a duplicate, nothing is added to the collection.
            ResourceTypeImpl impl = build();
            if (collection != null) {
                collection.add(impl);
            }
            return impl;
        }

        @Override
        public ResourceTypeImpl build() {
            // Each call constructs and registers a new instance. No equals is defined in this
            // hierarchy, so a second build with the same id is a different object and addResource
            // throws RynsException.
            return new ResourceTypeImpl(this);
        }

        public ResourceTypeImpl.Builder setResourceManagerFunction(Function<RequestContext, ResourceManager<?>> resourceManagerFunction) {
            this.resourceManagerFunction = resourceManagerFunction;
            return this;
        }

        public ResourceTypeImpl.Builder setSecured(boolean secured) {
            this.secured = secured;
            return this;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isSecured() {
        return secured;
    }
}
