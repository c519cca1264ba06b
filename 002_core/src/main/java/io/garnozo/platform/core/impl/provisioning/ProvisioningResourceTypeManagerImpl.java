/*
 * Supplies provisioning resource types through getRepositories from two repositories: the built-in
 * values and the persisted records.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.provisioning.ProvisioningResourceType;
import io.garnozo.platform.core.provisioning.ProvisioningResourceTypeManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

/**
 * Default manager for provisioning resource types. It serves the static list in
 * ProvisioningResourceTypes, then the types saved by ProvisioningResourceTypeCreate.
 */
@ResourceManagerBinding(value = ProvisioningResourceTypeManager.class, service = "default")
public class ProvisioningResourceTypeManagerImpl implements ProvisioningResourceTypeManager, MultiRepositoryResourceManager<ProvisioningResourceType> {

    /**
     * The order in List.of sets the order in which the repositories are listed: built-in values
     * first, then the persisted records. List.of throws NullPointerException on a null element, so
     * castOrNull must yield a ResourceRepository here, or building the list fails when the
     * supplier runs.
     */
    private final SupplyOnce<Collection<ResourceRepository<ProvisioningResourceType>>> repositories = SupplyOnce.withSupplier(() ->
            List.of(ValueRepository.of(ProvisioningResourceTypes.ALL_PROVISIONING_RESOURCE_TYPES),
                    (ResourceRepository) Utils.castOrNull(PersistenceRepository.of(ProvisioningResourceTypePersistable.class), ResourceRepository.class)));

    @Override
    public Collection<ResourceRepository<ProvisioningResourceType>> getRepositories() {
        return repositories.get();
    }

}
