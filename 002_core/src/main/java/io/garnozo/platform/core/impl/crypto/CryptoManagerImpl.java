/*
 * Resource manager for Crypto resources that serves the ones registered in Cryptos and hands out
 * their keys. The repository list is built lazily on the first request from Cryptos.ALL, which is
 * frozen at that moment. Key lookups cast the given Crypto to CryptoImpl to reach its
 * package-private key accessors.
 */
package io.garnozo.platform.core.impl.crypto;

import io.garnozo.platform.core.crypto.Crypto;
import io.garnozo.platform.core.crypto.CryptoManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Collection;
import java.util.List;

@ResourceManagerBinding(service = "default", value = CryptoManager.class)
public class CryptoManagerImpl implements CryptoManager, MultiRepositoryResourceManager<Crypto> {

    /**
     * makeImmutableAndGet freezes the registry, so each Crypto must be added to Cryptos.ALL before
     * the first getRepositories call.
     */
    private final SupplyOnce<Collection<ResourceRepository<Crypto>>> repositories = SupplyOnce
            .withSupplier(() -> List.of(ValueRepository.of(Cryptos.ALL.makeImmutableAndGet())));

    @Override
    public Collection<ResourceRepository<Crypto>> getRepositories() {
        return repositories.get();
    }

    @Override
    public PrivateKey getPrivateKey(RequestContext rc, Crypto crypto) {
        // The cast succeeds only for a CryptoImpl; a null crypto or another Crypto implementation
        // leaves the Optional2 empty before get() is reached.
        return Optional2.ofNullSafeCast(crypto, CryptoImpl.class).map(CryptoImpl::getPrivateKey).get();
    }

    @Override
    public PublicKey getPublicKey(RequestContext rc, Crypto crypto) {
        return Optional2.ofNullSafeCast(crypto, CryptoImpl.class).map(CryptoImpl::getPublicKey).get();
    }
}
