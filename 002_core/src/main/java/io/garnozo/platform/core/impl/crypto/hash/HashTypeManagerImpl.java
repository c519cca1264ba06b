/*
 * Resource manager for hash types that also carries out hashing and verification. Its repository
 * lazily serves the HashTypes registry, which is frozen on first access. encode and matches
 * delegate to the HashTypeImpl behind the given HashType. A HashType that is null or not a
 * HashTypeImpl makes both methods throw RynsException naming the type.
 */
package io.garnozo.platform.core.impl.crypto.hash;

import io.garnozo.platform.core.crypto.hash.HashType;
import io.garnozo.platform.core.crypto.hash.HashTypeManager;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = HashTypeManager.class)
public class HashTypeManagerImpl implements HashTypeManager, MultiRepositoryResourceManager<HashType> {

    /**
     * Freezing HashTypes.ALL here means each hash type must be registered before the first
     * repository lookup.
     */
    private final SupplyOnce<Collection<ResourceRepository<HashType>>> repositories = SupplyOnce
            .withSupplier(() -> List.of(ValueRepository.of(HashTypes.ALL.makeImmutableAndGet())));

    @Override
    public Collection<ResourceRepository<HashType>> getRepositories() {
        return this.repositories.get();
    }

    @Override
    public String encode(RequestContext rc, HashType hashType, String plainText) {
        // map passes plainText as the extra argument to HashTypeImpl::encode on the cast instance.
        return Optional2.ofNullSafeCast(hashType, HashTypeImpl.class)
                .map(plainText, HashTypeImpl::encode)
                .orElseThrow(() -> new RynsException("Unsupported HashType: %s", hashType));
    }

    @Override
    public boolean matches(RequestContext rc, HashType hashType, String plainText, String hashText) {
        // A mismatch yields false; the unsupported-type exception comes from a failed cast.
        return Optional2.ofNullSafeCast(hashType, HashTypeImpl.class)
                .map(plainText, hashText, HashTypeImpl::matches)
                .orElseThrow(() -> new RynsException("Unsupported HashType: %s", hashType));
    }
}
