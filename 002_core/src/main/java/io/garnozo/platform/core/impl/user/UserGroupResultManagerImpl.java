/*
 * Supplies the repositories that UserGroupResult resources are looked up in. The list is built
 * once, on the first call to getRepositories. Any repositories from the optional supplier come
 * first, then a value repository over the built-in results in UserGroupResults.ALL. The finished
 * list is unmodifiable.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.user.UserGroupResult;
import io.garnozo.platform.core.user.UserGroupResultManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(value = UserGroupResultManager.class, service = "default")
public class UserGroupResultManagerImpl
        implements UserGroupResultManager,
                   MultiRepositoryResourceManager<UserGroupResult> {

    private final SupplyOnce<Collection<ResourceRepository<UserGroupResult>>> repositories;

    /**
     * With no supplier, the list holds only the built-in value repository.
     */
    public UserGroupResultManagerImpl() {
        this(null);
    }

    protected UserGroupResultManagerImpl(Supplier<Collection<ResourceRepository<UserGroupResult>>> supplier) {
        // SupplyOnce defers the work, so the supplier and UserGroupResults.ALL are read on first
        // use rather than at construction.
        this.repositories = SupplyOnce.withSupplier(() ->
            Optional2.ofNullSafe(new ArrayList<ResourceRepository<UserGroupResult>>())
                .accept(list -> {
                    // A null supplier is skipped instead of being called.
                    if (supplier != null) {
                        list.addAll(supplier.get());
                    }
                })
                .accept(list -> list.add(ValueRepository.of(UserGroupResults.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList)
                .get());
    }

    @Override
    public Collection<ResourceRepository<UserGroupResult>> getRepositories() {
        // Every call returns the same list that was built on the first call.
        return repositories.get();
    }
}
