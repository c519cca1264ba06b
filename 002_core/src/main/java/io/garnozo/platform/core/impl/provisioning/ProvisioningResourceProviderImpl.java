/*
 * Wraps four caller-supplied functions as a provisioning resource provider: one lists the
 * resources, one is a filter that matches a resource to a ResourceExternal, one creates a new
 * resource and one saves one. The Builder collects these functions alongside the JavaResource
 * settings, and the private constructor copies them into final fields. The provider manager in
 * this package casts a provider to this class and then calls the package-private getResources and
 * the public create, save and filter methods. The class holds no resources itself, only the
 * functions that produce them.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.query.Filter;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Function3;
import io.garnozo.platform.core.util.Optional2;

import java.util.function.Function;
import java.util.stream.Stream;

public class ProvisioningResourceProviderImpl<PR extends ProvisioningResource> extends JavaResource implements ProvisioningResourceProvider {

    private final Function<RequestContext, Stream<PR>> getResourcesFunction;

    private final Filter<PR, ResourceExternal> matchingFilter;

    private final Function3<RequestContext, Activation, ResourceExternal, PR> createNewResourceFunction;

    private final Function3<RequestContext, PR, ResourceExternal, PR> saveResourceFunction;

    /**
     * Copies the builder's function references once, so setting a new function on the builder
     * after build leaves this instance unchanged.
     */
    private ProvisioningResourceProviderImpl(Builder builder) {
        super(builder);
        this.getResourcesFunction = builder.getResourcesFunction;
        this.matchingFilter = builder.matchingFilter;
        this.createNewResourceFunction = builder.createNewResourceFunction;
        this.saveResourceFunction = builder.saveResourceFunction;
    }

    /**
     * Calls the list function with the request context. When queryFilter is non-null, it keeps
     * only the resources for which queryFilter.matches(rc, resource) is true; a null queryFilter
     * returns the stream unfiltered. Stream.filter is lazy, so the query filter runs only as the
     * stream is consumed.
     */
    Stream<PR> getResources(RequestContext rc, QueryFilter<PR> queryFilter) {
        return (Stream) Optional2.ofNullSafe(getResourcesFunction)
                .map(f -> f.apply(rc))
                .map(c -> queryFilter == null ? c : c.filter(pr -> queryFilter.matches(rc, pr)))
                .get();
    }

    public Filter<PR, ResourceExternal> getMatchingFilter() {
        return matchingFilter;
    }

    /**
     * Delegates straight to the create function, which must have been set on the builder, since
     * calling apply on a null field throws NullPointerException.
     */
    public PR newResource(RequestContext rc, Activation activation, ResourceExternal resourceExternal) {
        return createNewResourceFunction.apply(rc, activation, resourceExternal);
    }

    /**
     * Passes the current resource and the external data to the save function and returns whatever
     * it returns, which need not be the same object that was passed in.
     */
    public PR saveResource(RequestContext rc, PR resource, ResourceExternal resourceExternal) {
        return saveResourceFunction.apply(rc, resource, resourceExternal);
    }

    public static class Builder<PR extends ProvisioningResource> extends JavaResource.Builder {
        private Function<RequestContext, Stream<PR>> getResourcesFunction;

        private Filter<PR, ResourceExternal> matchingFilter;

        private Function3<RequestContext, Activation, ResourceExternal, PR> createNewResourceFunction;

        private Function3<RequestContext, PR, ResourceExternal, PR> saveResourceFunction;

        public Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public ProvisioningResourceProviderImpl build() {
            return new ProvisioningResourceProviderImpl<>(this);
        }

        public Builder<PR> setGetResourcesFunction(Function<RequestContext, Stream<PR>> getResourceFunction) {
            this.getResourcesFunction = getResourceFunction;
            return this;
        }

        public Builder<PR> setMatchingFilter(Filter<PR, ResourceExternal> matchingFilter) {
            this.matchingFilter = matchingFilter;
            return this;
        }

        public Builder<PR> setCreateNewResourceFunction(Function3<RequestContext, Activation, ResourceExternal, PR> createNewResourceFunction) {
            this.createNewResourceFunction = createNewResourceFunction;
            return this;
        }

        public Builder<PR> setSaveResourceFunction(Function3<RequestContext, PR, ResourceExternal, PR> saveResourceFunction) {
            this.saveResourceFunction = saveResourceFunction;
            return this;
        }
    }
}
