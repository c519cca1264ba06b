/*
 * Base for route resources that stores the request class created for each request and the id of
 * the action the route serves, both copied from a builder at construction. Subclass builders
 * implement thisBuilder() so the shared setters return the concrete builder type for chaining.
 */
package io.garnozo.platform.core.impl.request;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.request.Route;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;

public abstract class RouteImpl extends JavaResource implements Route {

    private final Class<? extends Input<?>> requestClass;
    private final String actionId;

    protected RouteImpl(Builder<?, ?> builder) {
        super(builder);
        this.requestClass = builder.requestClass;
        this.actionId = builder.actionId;
    }

    @Override
    public Class<? extends Input<?>> getRequestClass() {
        return requestClass;
    }

    @Override
    public String getActionId() {
        return actionId;
    }

    /**
     * B is the concrete builder type that every setter returns. T is the type built, and it is
     * passed on to the resource builder.
     */
    protected abstract static class Builder<B extends Builder<?, ?>, T> extends JavaResource.Builder<T> {

        private Class<? extends Input<?>> requestClass;
        private String actionId;

        protected Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        public B setRequestClass(Class<? extends Input<?>> requestClass) {
            this.requestClass = requestClass;
            return thisBuilder();
        }

        /**
         * Keeps only the action's id, as returned by Resource.idOrNull, not the action object
         * itself; getActionId later returns this id.
         */
        public B setAction(Action action) {
            return setActionId(Resource.idOrNull(action));
        }

        public B setActionId(String actionId) {
            this.actionId = actionId;
            return thisBuilder();
        }

        protected abstract B thisBuilder();
    }
}
