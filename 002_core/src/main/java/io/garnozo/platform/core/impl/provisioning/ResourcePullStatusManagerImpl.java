/*
 * Supplies the repositories that store resource pull status records: any repositories from an
 * optional supplier first, then a persistence-backed repository for ResourcePullStatusPersistable.
 * The list is built once, on the first request, and reused after that.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.provisioning.ResourcePullStatus;
import io.garnozo.platform.core.provisioning.ResourcePullStatusManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = ResourcePullStatusManager.class)
public class ResourcePullStatusManagerImpl implements ResourcePullStatusManager, MultiRepositoryResourceManager<ResourcePullStatus> {

    private final SupplyOnce<Collection<ResourceRepository<ResourcePullStatus>>> repositories;

    public ResourcePullStatusManagerImpl() {
        // A null supplier leaves only the persistence-backed repository in the list.
        this(null);
    }

    /**
     * The supplier is not called until the first getRepositories. Its collection, then the
     * persistence-backed repository for ResourcePullStatusPersistable, is copied into a new list
     * and wrapped as unmodifiable, so callers cannot change the result.
     */
    protected ResourcePullStatusManagerImpl(Supplier<Collection<ResourceRepository<ResourcePullStatus>>> supplier) {
        // Whatever castOrNull returns for the persistence repository is added as the last element,
        // after the supplier's repositories; the cast to ResourceRepository is unchecked.
        repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<ResourcePullStatus>>())
                .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
                .accept(l -> l.add((ResourceRepository) Utils.castOrNull(PersistenceRepository.of(ResourcePullStatusPersistable.class), ResourceRepository.class)))
                .map(Collections::unmodifiableList).get());
    }

    @Override
    public Collection<ResourceRepository<ResourcePullStatus>> getRepositories() {
        // Every call after the first returns the same list instance.
        return repositories.get();
    }
}
