/*
 * Provides the content type repositories as one unmodifiable list. Any repositories from the
 * supplier come first, followed by one value repository holding the predefined types collected in
 * ContentTypes.ALL. The list is built inside a SupplyOnce and returned by getRepositories.
 */
package io.garnozo.platform.core.impl.request.http;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.http.ContentType;
import io.garnozo.platform.core.request.http.ContentTypeManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = ContentTypeManager.class)
public class ContentTypeManagerImpl implements ContentTypeManager, MultiRepositoryResourceManager<ContentType> {

    private final SupplyOnce<Collection<ResourceRepository<ContentType>>> repositories;

    public ContentTypeManagerImpl() {
        this(Collections::emptyList);
    }

    protected ContentTypeManagerImpl(final Supplier<Collection<ResourceRepository<ContentType>>> supplier) {
        this.repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<ContentType>>())
                .accept(l -> l.addAll(supplier.get()))
                .accept(l -> l.add(ValueRepository.of(ContentTypes.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList)
                .get());
    }

    @Override
    public Collection<ResourceRepository<ContentType>> getRepositories() {
        return repositories.get();
    }
}
