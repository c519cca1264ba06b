/*
 * Supplies the repositories that are searched for OAuth2 providers. The list is assembled once, on
 * the first getRepositories call, and then returned unmodifiable on every call. It holds, in this
 * order, any repositories from the constructor's supplier, a remote repository for the
 * authentication app that wraps records with OAuth2ProviderExternalResource, and a value
 * repository over the static OAuth2Providers.ALL list.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2ProviderManager;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.RemoteAppRepository;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = OAuth2ProviderManager.class)
public class OAuth2ProviderManagerImpl implements OAuth2ProviderManager, MultiRepositoryResourceManager<OAuth2Provider> {

    /**
     * A SupplyOnce holder, so the supplier and OAuth2Providers.ALL are read when the list is first
     * requested, not at construction.
     */
    private final SupplyOnce<Collection<ResourceRepository<OAuth2Provider>>> repositories;

    /**
     * The public constructor adds no extra repositories, leaving only the remote and static ones.
     */
    public OAuth2ProviderManagerImpl() {
        this(Collections::emptyList);
    }

    protected OAuth2ProviderManagerImpl(final Supplier<Collection<ResourceRepository<OAuth2Provider>>> supplier) {
        // Repositories are added in a fixed order: supplier results first, then the remote
        // authentication-app repository, then the ALL collector. The result is wrapped with
        // Collections.unmodifiableList, so callers cannot add or remove entries.
        repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<OAuth2Provider>>())
                .accept(l -> l.addAll(supplier.get()))
                .accept(l -> RemoteAppRepository.add(l, Apps.Enum.authentication, ResourceTypes.OAUTH2_AUTH_PROVIDER, OAuth2ProviderExternalResource::of))
                .accept(l -> l.add(ValueRepository.of(OAuth2Providers.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList)
                .get());
    }

    @Override
    public Collection<ResourceRepository<OAuth2Provider>> getRepositories() {
        return repositories.get();
    }
}
