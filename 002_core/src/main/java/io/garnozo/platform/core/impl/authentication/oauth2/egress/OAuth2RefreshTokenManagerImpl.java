/*
 * Manages refresh-token repositories the same way OAuth2ProviderManagerImpl manages provider
 * repositories. The list is built once, on the first getRepositories call, and returned
 * unmodifiable. Unlike the provider manager, it contains only what the constructor's supplier
 * returns, with no remote or static repository added.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2RefreshToken;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2RefreshTokenManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = OAuth2RefreshTokenManager.class)
public class OAuth2RefreshTokenManagerImpl implements OAuth2RefreshTokenManager, MultiRepositoryResourceManager<OAuth2RefreshToken> {

    private final SupplyOnce<Collection<ResourceRepository<OAuth2RefreshToken>>> repositories;

    /**
     * The default supplier is empty, so with this constructor getRepositories returns an empty
     * unmodifiable list.
     */
    public OAuth2RefreshTokenManagerImpl() {
        this(Collections::emptyList);
    }

    protected OAuth2RefreshTokenManagerImpl(final Supplier<Collection<ResourceRepository<OAuth2RefreshToken>>> supplier) {
        // Only the supplier's repositories go into the list. SupplyOnce delays calling the
        // supplier until the first getRepositories call.
        repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<OAuth2RefreshToken>>())
                .accept(l -> l.addAll(supplier.get()))
                .map(Collections::unmodifiableList)
                .get());
    }

    @Override
    public Collection<ResourceRepository<OAuth2RefreshToken>> getRepositories() {
        return repositories.get();
    }

    @Override
    public OAuth2RefreshToken getCurrentUserRefreshToken(final RequestContext rc, final OAuth2Provider provider) {
        //TODO: Implement
        return null;
    }
}
