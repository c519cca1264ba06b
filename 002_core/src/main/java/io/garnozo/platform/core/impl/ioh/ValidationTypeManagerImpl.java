/*
 * Default ValidationTypeManager with exactly one repository, a ValueRepository over every constant
 * of ValidationTypes.Enum. getRepositories returns the list produced by the SupplyOnce lambda.
 * Because that list comes from List.of, callers cannot modify it.
 */
package io.garnozo.platform.core.impl.ioh;

import io.garnozo.platform.core.ioh.ValidationType;
import io.garnozo.platform.core.ioh.ValidationTypeManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = ValidationTypeManager.class)
public class ValidationTypeManagerImpl implements ValidationTypeManager, MultiRepositoryResourceManager<ValidationType> {
    /**
     * There is no constructor supplier here, unlike the language and job managers. A new
     * validation type therefore means a new enum constant.
     */
    private final SupplyOnce<Collection<ResourceRepository<ValidationType>>> repositories =
        SupplyOnce.withSupplier(() ->
         List.of(ValueRepository.of(ValidationTypes.Enum.values()))
        )
    ;

    @Override
    public Collection<ResourceRepository<ValidationType>> getRepositories() {
        return repositories.get();
    }
}
