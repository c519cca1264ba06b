/*
 * Resource manager for Hash resources, which exist only as encoded ids. Its single repository is
 * built lazily, once. It resolves an id of the CRYPTO_HASH_INSTANT type by decoding that id into a
 * HashInstantResource rather than reading stored data.
 */
package io.garnozo.platform.core.impl.crypto.hash;

import io.garnozo.platform.core.crypto.hash.Hash;
import io.garnozo.platform.core.crypto.hash.HashManager;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.repository.InstantResourceRepository;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = HashManager.class)
public class HashManagerImpl implements HashManager, MultiRepositoryResourceManager<Hash> {

    /**
     * The lambda rebuilds each hash from its id alone. The HashInstantResource constructor throws
     * RynsException for an id of another resource type.
     */
    private final SupplyOnce<Collection<ResourceRepository<Hash>>> repositories = SupplyOnce
            .withSupplier(() -> List.of(Utils.castOrNull(InstantResourceRepository.of(ResourceTypes.CRYPTO_HASH_INSTANT,
                    (rc, id) -> new HashInstantResource(Strings.valueOrNull(id))), ResourceRepository.class)));

    @Override
    public Collection<ResourceRepository<Hash>> getRepositories() {
        return this.repositories.get();
    }
}
