package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.ResourcePullStatus;
import io.garnozo.platform.core.provisioning.ResourcePullStatusManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = ResourcePullStatusManager.class)
public class ResourcePullStatusManagerImpl implements ResourcePullStatusManager, MultiRepositoryResourceManager<ResourcePullStatus> {

    private final SupplyOnce<Collection<ResourceRepository<ResourcePullStatus>>> repositories;

    public ResourcePullStatusManagerImpl() {
        this(null);
    }

    /**
     * The supplier is not called until the first getRepositories. Its collection is then copied
     * into a new list and wrapped as unmodifiable, so callers cannot change the result.
     */
    protected ResourcePullStatusManagerImpl(Supplier<Collection<ResourceRepository<ResourcePullStatus>>> supplier) {
        repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<ResourcePullStatus>>())
                .accept(l -> l.addAll(supplier.get())).map(Collections::unmodifiableList).get());
    }

    @Override
    public Collection<ResourceRepository<ResourcePullStatus>> getRepositories() {
        return repositories.get();
    }
}
