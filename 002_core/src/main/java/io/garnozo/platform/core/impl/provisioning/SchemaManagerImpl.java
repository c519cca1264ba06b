/*
 * Supplies the repositories that hold Schema resources. The list is built lazily from the
 * supplier's repositories followed by a value repository over the schemas collected in
 * Schemas.ALL.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.Schema;
import io.garnozo.platform.core.provisioning.SchemaManager;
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

@ResourceManagerBinding(service = "default", value = SchemaManager.class)
public class SchemaManagerImpl implements SchemaManager, MultiRepositoryResourceManager<Schema> {

    /**
     * Holds the lazily built list returned by getRepositories.
     */
    private final SupplyOnce<Collection<ResourceRepository<Schema>>> repositories;

    public SchemaManagerImpl() {
        // The no-argument constructor adds no extra repositories, so only the Schemas.ALL
        // repository is present.
        this(Collections::emptyList);
    }

    protected
    SchemaManagerImpl(final Supplier<Collection<ResourceRepository<Schema>>> supplier) {

        // Order: the supplier's repositories come first, then the Schemas.ALL repository, and the
        // result is wrapped as an unmodifiable list. Schemas.ALL is read through
        // makeImmutableAndGet when this list is built, not at construction.
        this.repositories =
            SupplyOnce.withSupplier(
                () -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<Schema>>())
                    .accept(l -> l.addAll(supplier.get()))
                    .accept(l -> l.add(ValueRepository.of(Schemas.ALL.makeImmutableAndGet())))
                    .map(Collections::unmodifiableList)
                    .get()
            );

    }

    @Override
    public Collection<ResourceRepository<Schema>>
    getRepositories() {
        return repositories.get();
    }
}
