/*
 * Provides the gRPC route repositories as one unmodifiable list. The list is built inside a
 * SupplyOnce from the supplier given at construction. The public constructor passes an empty
 * supplier, so by default the list is empty; subclasses can pass their own supplier.
 */
package io.garnozo.platform.core.impl.request.grpc;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.request.grpc.GrpcRoute;
import io.garnozo.platform.core.request.grpc.GrpcRouteManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = GrpcRouteManager.class)
public class GrpcRouteManagerImpl implements GrpcRouteManager, MultiRepositoryResourceManager<GrpcRoute> {

    private final SupplyOnce<Collection<ResourceRepository<GrpcRoute>>> repositories;

    public GrpcRouteManagerImpl() {
        this(Collections::emptyList);
    }

    protected GrpcRouteManagerImpl(final Supplier<Collection<ResourceRepository<GrpcRoute>>> supplier) {
        // The supplier's repositories are copied into a fresh list and then wrapped as
        // unmodifiable, so callers of getRepositories cannot add to or remove from it.
        this.repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<GrpcRoute>>())
                .accept(l -> l.addAll(supplier.get()))
                .map(Collections::unmodifiableList)
                .get());
    }

    @Override
    public Collection<ResourceRepository<GrpcRoute>> getRepositories() {
        return repositories.get();
    }
}
