/*
 * Supplies the repositories through which policy operators are looked up, bound as the default
 * PolicyOpManager. The list is assembled inside a SupplyOnce supplier, so the work is deferred
 * until getRepositories asks for it. Repositories from an optional supplier come first, then one
 * value repository holding the built-in PolicyOps constants. The result is wrapped unmodifiable.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.policy.PolicyOp;
import io.garnozo.platform.core.policy.PolicyOpManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

@ResourceManagerBinding(service = "default", value = PolicyOpManager.class)
public class PolicyOpManagerImpl
        implements PolicyOpManager, MultiRepositoryResourceManager<PolicyOp> {

    private final SupplyOnce<Collection<ResourceRepository<PolicyOp>>> repositories;

    public PolicyOpManagerImpl() {
        // With a null supplier the list holds only the built-in operator repository.
        this(null);
    }

    protected PolicyOpManagerImpl(
            SupplyOnce<Collection<ResourceRepository<PolicyOp>>> supplier) {
        // Reading PolicyOps.ALL initializes the interface, which runs every constant's initializer
        // in order, so all operators are registered before makeImmutableAndGet runs. A null
        // supplier is skipped by ofNullSafe.
        this.repositories = SupplyOnce.withSupplier(
                () -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<PolicyOp>>())
                        .accept(l -> Optional2.ofNullSafe(supplier)
                                .map(s -> l.addAll(s.get())))
                        .accept(l -> l.add(ValueRepository.of(PolicyOps.ALL.makeImmutableAndGet())))
                        .map(Collections::unmodifiableList)
                        .get());
    }

    @Override
    public Collection<ResourceRepository<PolicyOp>> getRepositories() {
        return repositories.get();
    }

}
