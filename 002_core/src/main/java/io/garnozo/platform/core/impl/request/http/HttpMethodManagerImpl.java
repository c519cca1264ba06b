/*
 * Provides the HTTP method repositories as one unmodifiable list. Any repositories from the
 * supplier come first, followed by one value repository holding the predefined methods in
 * HttpMethods.ALL. The list is built inside a SupplyOnce and returned by getRepositories.
 */
package io.garnozo.platform.core.impl.request.http;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.http.HttpMethod;
import io.garnozo.platform.core.request.http.HttpMethodManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = HttpMethodManager.class)
public class HttpMethodManagerImpl implements HttpMethodManager, MultiRepositoryResourceManager<HttpMethod> {

    private final SupplyOnce<Collection<ResourceRepository<HttpMethod>>> repositories;

    public HttpMethodManagerImpl() {
        this(Collections::emptyList);
    }

    protected HttpMethodManagerImpl(final Supplier<Collection<ResourceRepository<HttpMethod>>> supplier) {
        // The predefined methods are appended after the supplied repositories, so they always sit
        // last in the list; makeImmutableAndGet takes the ALL collector's contents for the value
        // repository.
        this.repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<HttpMethod>>())
                .accept(l -> l.addAll(supplier.get()))
                .accept(l -> l.add(ValueRepository.of(HttpMethods.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList)
                .get());
    }

    @Override
    public Collection<ResourceRepository<HttpMethod>> getRepositories() {
        return repositories.get();
    }
}
