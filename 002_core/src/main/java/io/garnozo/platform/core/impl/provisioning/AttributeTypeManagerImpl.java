/*
 * Serves the five built-in attribute types through a single value repository over
 * AttributeTypes.ALL. The list is built from the constructor's lambda and read through
 * getRepositories.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.AttributeType;
import io.garnozo.platform.core.provisioning.AttributeTypeManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(
        service = "default",
        value = AttributeTypeManager.class
)
public class AttributeTypeManagerImpl implements AttributeTypeManager, MultiRepositoryResourceManager<AttributeType> {
    private final SupplyOnce<Collection<ResourceRepository<AttributeType>>> repositories;

    public AttributeTypeManagerImpl() {
        // List.of makes the repository list unmodifiable and fixes its size at one.
        this.repositories = SupplyOnce.withSupplier(() -> List.of(ValueRepository.of(AttributeTypes.ALL)));
    }

    @Override
    public Collection<ResourceRepository<AttributeType>> getRepositories() {
        return this.repositories.get();
    }
}
