package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationResult;
import io.garnozo.platform.core.authorization.AuthorizationResultManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Default resource manager for authorization result resources.
 *
 */
@ResourceManagerBinding(service = "default", value = AuthorizationResultManager.class)
public class AuthorizationResultManagerImpl implements AuthorizationResultManager,
        MultiRepositoryResourceManager<AuthorizationResult> {
    private final SupplyOnce<Collection<ResourceRepository<AuthorizationResult>>> repositories;
    
    /**
     * Default constructor that adds the default repository for the AuthorizationResultManager.
     */
    public AuthorizationResultManagerImpl() {
        // A null supplier leaves only the default repository.
        this(null);
    }
    
    /**
     * Constructor that allows for other repositories to be added to the default repository.
     *
     * @param supplier the supplier of other repositories to add to the default repository.
     */
    protected AuthorizationResultManagerImpl(SupplyOnce<Collection<ResourceRepository<AuthorizationResult>>>
                                                     supplier) {
        // The list is built lazily on the first getRepositories call and then reused. Supplied
        // repositories come first, the default ValueRepository last, and the result is
        // unmodifiable. AuthorizationResults.ALL is read at that moment, so results must be
        // registered before the first call.
        this.repositories = SupplyOnce.withSupplier(() -> (Collection<ResourceRepository<AuthorizationResult>>)
                Optional2.ofNullSafe(new ArrayList<ResourceRepository<AuthorizationResult>>())
                        .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
                        .accept(l -> l.add(ValueRepository.of(AuthorizationResults.ALL.makeImmutableAndGet())))
                        .map(Collections::unmodifiableList)
                        .get());
    }
    
    @Override
    public Collection<ResourceRepository<AuthorizationResult>> getRepositories() {
        return repositories.get();
    }
}
