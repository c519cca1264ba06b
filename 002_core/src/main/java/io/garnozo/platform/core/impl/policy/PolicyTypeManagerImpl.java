/*
 * Supplies the policy-type repositories for the default service. The list holds any repositories
 * from the constructor's supplier first, then one value repository over every type registered in
 * PolicyTypes.ALL. It is built inside a SupplyOnce supplier, made unmodifiable and handed out by
 * getRepositories.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.policy.PolicyType;
import io.garnozo.platform.core.policy.PolicyTypeManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(
        service = "default",
        value = PolicyTypeManager.class)
public class PolicyTypeManagerImpl implements PolicyTypeManager, MultiRepositoryResourceManager<PolicyType> {
    private final SupplyOnce<Collection<ResourceRepository<PolicyType>>> repositories;

    public PolicyTypeManagerImpl() {
        // Default wiring passes an empty supplier, so the list holds only the built-in PolicyTypes
        // repository.
        this(Collections::emptyList);
    }

    protected PolicyTypeManagerImpl(Supplier<Collection<ResourceRepository<PolicyType>>> supplier) {
        // makeImmutableAndGet runs inside the lambda, so PolicyTypes.ALL is frozen when the
        // supplier runs, not when this constructor runs.
        repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<PolicyType>>())
                .accept(l -> l.addAll(supplier.get()))
                .accept(l -> l.add(ValueRepository.of(PolicyTypes.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList).get());
    }

    @Override
    public Collection<ResourceRepository<PolicyType>> getRepositories() {
        return repositories.get();
    }
}
