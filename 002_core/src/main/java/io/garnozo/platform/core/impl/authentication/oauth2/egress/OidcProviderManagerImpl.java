/*
 * Serves OIDC providers and fetches each provider's OIDC configuration document with an HTTP GET.
 * The document is memoized per provider object in a map. getOidcConfiguration holds the map's lock
 * for the whole lookup and fetch, so a call for any provider waits while another call's fetch is
 * in flight.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.oauth2.egress.OidcProvider;
import io.garnozo.platform.core.authentication.oauth2.egress.OidcProviderManager;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.egress.ExternalHttpUtils;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Maps;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ResourceManagerBinding(service = "default", value = OidcProviderManager.class)
public class OidcProviderManagerImpl implements OidcProviderManager, MultiRepositoryResourceManager<OidcProvider> {

    private static final Logger LOGGER = Logger.getLogger(OidcProviderManagerImpl.class);

    /**
     * Computed once on first access; List::of supplies an empty immutable collection.
     */
    private final SupplyOnce<Collection<ResourceRepository<OidcProvider>>> repositories = SupplyOnce.withSupplier(List::of);
    /**
     * A plain HashMap, guarded by synchronizing on itself; OidcProvider equality decides cache
     * hits.
     */
    private final Map<OidcProvider, ResourceExternal> oidcConfigurations = new HashMap<>();

    @Override
    public Collection<ResourceRepository<OidcProvider>> getRepositories() {
        return repositories.get();
    }

    @Override
    public ResourceExternal getOidcConfiguration(RequestContext rc, OidcProvider oidcProvider) {
        // The lock covers the network fetch inside getOrPut, so fetches run one at a time.
        synchronized (oidcConfigurations) {
            return Maps.getOrPut(oidcConfigurations, oidcProvider, () -> fetchOidcConfiguration(rc, oidcProvider));
        }
    }

    /**
     * Logs and returns null without any request when the provider is null or has no configuration
     * URL.
     */
    private ResourceExternal fetchOidcConfiguration(RequestContext rc, OidcProvider oidcProvider) {
        if (oidcProvider == null) {
            LOGGER.error(rc, "OIDC Provider is null");
            return null;
        }
        String url = oidcProvider.getOidcConfigurationUrl();
        if (Strings.isNullOrEmpty(url)) {
            LOGGER.error(rc, "NO OIDC configuration url for %s", oidcProvider);
            return null;
        }
        ExternalHttpRequest.In.Buildable extHttpReq = new ExternalHttpRequest.In.Buildable();
        // The reference id has the form "oidc.configuration.<provider id>"; the request sets no
        // headers or body here.
        extHttpReq.referenceId.set(String.format("oidc.configuration.%s", oidcProvider.getId()));
        extHttpReq.url.set(url);
        extHttpReq.method.set(HttpMethods.GET);
        return ExternalHttpUtils.getExternalResourceOrNull(rc, extHttpReq);
    }
}
