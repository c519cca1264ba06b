/*
 * Serves provisioning resource providers from repositories and routes create, save, list and match
 * requests to a provider's own functions. Each operation casts the given provider to
 * ProvisioningResourceProviderImpl through Optional2 and calls the matching method there, so only
 * providers of that class reach those methods. getMatchingResources combines two of these steps:
 * it fetches the provider's matching filter, lists all its resources without a query filter, and
 * keeps those the filter matches against the ResourceExternal. getMatchingResource then takes any
 * one of them.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProviderManager;
import io.garnozo.platform.core.query.Filter;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Stream;

@ResourceManagerBinding(value = ProvisioningResourceProviderManager.class, service = "default")
public class ProvisioningResourceProviderManagerImpl implements ProvisioningResourceProviderManager, MultiRepositoryResourceManager<ProvisioningResourceProvider<?>> {

    private final SupplyOnce<Collection<ResourceRepository<ProvisioningResourceProvider<?>>>> repositories;

    public ProvisioningResourceProviderManagerImpl() {
        // Passing null means the repository list holds only the static repository built from
        // ProvisioningResourceProviders.ALL.
        this(null);
    }

    protected ProvisioningResourceProviderManagerImpl(SupplyOnce<Collection<ResourceRepository<ProvisioningResourceProvider<?>>>> supplier) {
        // Builds the repository list inside the SupplyOnce lambda. Repositories from the given
        // supplier come first, then one ValueRepository over the contents of
        // ProvisioningResourceProviders.ALL. The result is wrapped as unmodifiable, so callers of
        // getRepositories cannot add to it.
        this.repositories = SupplyOnce.withSupplier(() -> (Collection) Optional2.ofNullSafe(new ArrayList<>())
                .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
                .accept(l -> l.add(ValueRepository.of(ProvisioningResourceProviders.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList)
                .get());
    }

    @Override
    public Collection<ResourceRepository<ProvisioningResourceProvider<?>>> getRepositories() {
        return repositories.get();
    }

    @Override
    public <PR extends ProvisioningResource> PR createNewResource(RequestContext rc, ProvisioningResourceProvider<PR> provisioningResourceProvider, Activation activation, ResourceExternal resourceExternal) {
        return (PR) Optional2.ofNullSafeCast(provisioningResourceProvider, ProvisioningResourceProviderImpl.class)
                .map(impl -> impl.newResource(rc, activation, resourceExternal))
                .get();
    }

    @Override
    public <PR extends ProvisioningResource> PR saveResource(RequestContext rc, ProvisioningResourceProvider<PR> provisioningResourceProvider, PR provisioningResource, ResourceExternal resourceExternal) {
        return (PR) Optional2.ofNullSafeCast(provisioningResourceProvider, ProvisioningResourceProviderImpl.class)
                .map(rc, provisioningResource, resourceExternal, ProvisioningResourceProviderImpl::saveResource)
                .get();
    }

    public <PR extends ProvisioningResource> Filter<PR, ResourceExternal> getMatchingFilter(RequestContext rc, ProvisioningResourceProvider<PR> prp) {
        return (Filter) Optional2.ofNullSafeCast(prp, ProvisioningResourceProviderImpl.class)
                .map(ProvisioningResourceProviderImpl::getMatchingFilter)
                .get();
    }

    @Override
    public <PR extends ProvisioningResource> PR getMatchingResource(RequestContext rc, ProvisioningResourceProvider<PR> prp, ResourceExternal resourceExternal, Activation activation) {
        // findAny may return any matching resource, not necessarily the first, and null stands for
        // no match.
        return getMatchingResources(rc, prp, resourceExternal, activation)
                .findAny()
                .orElse(null);
    }

    @Override
    public <PR extends ProvisioningResource> Stream<PR> getMatchingResources(RequestContext rc, ProvisioningResourceProvider<PR> prp, ResourceExternal resourceExternal, Activation activation) {
        // When the provider yields no matching filter, orElseGet falls back to Stream.empty().
        // Resources are listed with a null QueryFilter so that every one of them reaches the
        // matching filter, which then compares each resource with resourceExternal.
        return (Stream) Optional2.ofNullSafe(getMatchingFilter(rc, prp))
                .map(filter -> Optional2.ofNullSafe(getProvisioningResources(rc, prp, null, activation))
                        .apply(prs -> prs.filter(r -> filter.matches(rc, r, resourceExternal))))
                .orElseGet(Stream::empty);
    }

    @Override
    public <PR extends ProvisioningResource> Stream<PR> getProvisioningResources(RequestContext rc, ProvisioningResourceProvider<PR> prp, QueryFilter<PR> queryFilter, Activation activation) {
        // Relies on the provider's getResources, which applies the query filter only when it is
        // non-null.
        return (Stream) Optional2.ofNullSafeCast(prp, ProvisioningResourceProviderImpl.class)
                .map(rc, queryFilter, ProvisioningResourceProviderImpl::getResources)
                .get();
    }
}
