/*
 * Serves user role types from a single value repository holding every constant of
 * UserRoleTypes.Enum.
 */
package io.garnozo.platform.core.impl.user.role;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.user.role.UserRoleType;
import io.garnozo.platform.core.user.role.UserRoleTypeManager;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = UserRoleTypeManager.class)
public class UserRoleTypeManagerImpl implements UserRoleTypeManager, MultiRepositoryResourceManager<UserRoleType> {

    /**
     * List.of gives an immutable one-element list, and values() returns every constant, so a new
     * enum constant is served here without other changes.
     */
    private final SupplyOnce<Collection<ResourceRepository<UserRoleType>>> repositories =
            SupplyOnce.withSupplier(() -> List.of(ValueRepository.of(UserRoleTypes.Enum.values())));

    @Override
    public Collection<ResourceRepository<UserRoleType>> getRepositories() {
        return this.repositories.get();
    }

}
