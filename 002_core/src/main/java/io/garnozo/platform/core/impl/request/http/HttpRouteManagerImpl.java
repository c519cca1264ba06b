/*
 * Gives the default HttpRouteManager its route repositories, taken from an optional supplier
 * passed in by a subclass or caller. The list is built inside a SupplyOnce, so the supplier is
 * read lazily rather than in the constructor, and is wrapped unmodifiable. getContentTypes reads
 * content types straight from HttpRouteImpl routes.
 */
package io.garnozo.platform.core.impl.request.http;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.http.ContentType;
import io.garnozo.platform.core.request.http.HttpRoute;
import io.garnozo.platform.core.request.http.HttpRouteManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

/**
 * "Serves" {@link HttpRoute}s from the repositories supplied.
 */
@ResourceManagerBinding(service = "default", value = HttpRouteManager.class)
public class HttpRouteManagerImpl
        implements HttpRouteManager, MultiRepositoryResourceManager<HttpRoute> {

    private final SupplyOnce<Collection<ResourceRepository<HttpRoute>>> repositories;

    public HttpRouteManagerImpl() {
        // With no supplier, the repository list stays empty.
        this(null);
    }

    protected HttpRouteManagerImpl(final Supplier<Collection<ResourceRepository<HttpRoute>>> supplier) {
        this.repositories = SupplyOnce.withSupplier(() -> Optional2
                .ofNullSafe(new ArrayList<ResourceRepository<HttpRoute>>())
                .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
                .map(Collections::unmodifiableList)
                .get()
        );
    }

    @Override
    public Collection<ResourceRepository<HttpRoute>> getRepositories() {
        return repositories.get();
    }

    @Override
    public Collection<ContentType> getContentTypes(final RequestContext rc, final HttpRoute mapping) {
        // rc is not used. Only an HttpRouteImpl mapping contributes its content types; any other
        // mapping yields an empty Optional2's value.
        return Optional2.ofNullSafeCast(mapping, HttpRouteImpl.class)
                .map(HttpRouteImpl::getContentTypes).get();
    }

}
