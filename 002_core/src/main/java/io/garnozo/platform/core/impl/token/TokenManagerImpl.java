/*
 * Token manager whose repository list holds one entry, the persistence repository for
 * TokenPersistable. The list is built by a SupplyOnce supplier when getRepositories is called and
 * not when the manager is constructed.
 */
package io.garnozo.platform.core.impl.token;

import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.token.Token;
import io.garnozo.platform.core.token.TokenManager;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(TokenManager.class)
public class TokenManagerImpl implements TokenManager, MultiRepositoryResourceManager<Token> {

    /**
     * Wraps the TokenPersistable persistence repository, cast to ResourceRepository, in a
     * one-element immutable list.
     */
    private final SupplyOnce<Collection<ResourceRepository<Token>>> repositories = SupplyOnce.withSupplier(() ->
        List.of((ResourceRepository<Token>) Utils.castOrNull(PersistenceRepository.of(TokenPersistable.class), ResourceRepository.class))
    );

    @Override
    public Collection<ResourceRepository<Token>> getRepositories() {
        return repositories.get();
    }

}
