/*
 * Provides resource types from a repository list and gives each type its resource manager. The
 * list is built once, on the first getRepositories call. It holds the supplier's repositories, if
 * a supplier is given, followed by a value repository over ResourceTypes.ALL. For manager lookup,
 * the APPLICATION type maps to ApplicationManager. Any other type is cast-checked to
 * ResourceTypeImpl and its manager function applied.
 */
package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.resource.ResourceTypeManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = ResourceTypeManager.class)
public class ResourceTypeManagerImpl implements ResourceTypeManager, MultiRepositoryResourceManager<ResourceType> {
    private final SupplyOnce<Collection<ResourceRepository<ResourceType>>> repositories;

    public ResourceTypeManagerImpl() {
        // With no supplier, the list holds only the built-in value repository over
        // ResourceTypes.ALL.
        this(null);
    }

    protected ResourceTypeManagerImpl(Supplier<Collection<ResourceRepository<ResourceType>>> supplier) {
        // SupplyOnce delays this work until the first getRepositories call, so
        // ResourceTypes.ALL.makeImmutableAndGet() runs then and not at construction. The
        // supplier's repositories come before the built-in one, and the finished list cannot be
        // modified.
        repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<ResourceType>>())
                .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
                .accept(l -> l.add(ValueRepository.of(ResourceTypes.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList).get()
        );
    }

    @Override
    public Collection<ResourceRepository<ResourceType>> getRepositories() {
        return repositories.get();
    }

    @Override
    public ResourceManager<?> getResourceManager(RequestContext rc, ResourceType resourceType) {
        // This is a reference comparison, so only the APPLICATION constant itself is routed to
        // ApplicationManager.
        if (ResourceTypes.APPLICATION == resourceType) {
            return ApplicationManager.get(rc);
        }
        return Optional2.ofNullSafeCast(resourceType, ResourceTypeImpl.class).map(rc, ResourceTypeImpl::getResourceManager).get();
    }
}
