/*
 * Looks up authentication providers through repositories and delegate managers, and turns a
 * provider into an Authorization header value for an application. A provider that implements
 * AuthorizationHeader answers for itself. Otherwise a legacy path resolves the provider's type
 * and, only for the refresh-token OAuth2 type, exchanges the current user's refresh token for an
 * access token through an external HTTP request. A null or empty result is logged as a warning and
 * still returned.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.authentication.AuthenticationProvider;
import io.garnozo.platform.core.authentication.AuthenticationProviderManager;
import io.garnozo.platform.core.authentication.AuthenticationProviderType;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2ProviderManager;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2RefreshToken;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2RefreshTokenManager;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.repository.HybridResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = AuthenticationProviderManager.class)
public class AuthenticationProviderManagerImpl
        implements AuthenticationProviderManager, HybridResourceManager<AuthenticationProvider> {
    private static final Logger LOGGER = Logger.getLogger(AuthenticationProviderManagerImpl.class);

    private final SupplyOnce<Collection<ResourceRepository<AuthenticationProvider>>> repositories;

    /**
     * The default instance supplies an empty repository list.
     */
    public AuthenticationProviderManagerImpl() {
        this(Collections::emptyList);
    }

    protected AuthenticationProviderManagerImpl(Supplier<Collection<ResourceRepository<AuthenticationProvider>>> supplier) {
        // The supplied collection is copied into a new ArrayList and wrapped with
        // Collections.unmodifiableList. Callers of getRepositories therefore cannot change it, and
        // later changes to the supplier's own collection are not seen.
        this.repositories = SupplyOnce.withSupplier(() ->
                Optional2.ofNullSafe(new ArrayList<ResourceRepository<AuthenticationProvider>>())
                        .accept(l -> l.addAll(supplier.get()))
                        .map(Collections::unmodifiableList)
                        .get());
    }

    @Override
    public Collection<ResourceRepository<AuthenticationProvider>> getRepositories(RequestContext rc) {
        return repositories.get();
    }

    @Override
    public Collection<ResourceManager<AuthenticationProvider>> getResourceManagers(RequestContext rc) {
        // The OAuth2ProviderManager is the only delegate manager listed. castOrNull widens the
        // list to the ResourceManager<AuthenticationProvider> element type.
        return Utils.castOrNull(List.of(OAuth2ProviderManager.get(rc)));
    }

    @Override
    public String getAuthorizationHeader(RequestContext rc,
                                         AuthenticationProvider authenticationProvider,
                                         Application application) {
        // If the provider implements AuthorizationHeader, it computes the header from rc and the
        // application. Otherwise legacy decides based on the provider's type.
        String authorizationHeader = Optional2.ofNullSafeCast(authenticationProvider, AuthorizationHeader.class)
                .map(rc, application, AuthorizationHeader::getAuthorizationHeader)
                .orElseGet(() -> legacy(rc, authenticationProvider, application));

        // Both null and empty count as missing.
        if (Strings.isNullOrEmpty(authorizationHeader))
            LOGGER.warn(rc, "no authorization header for app: %s, authProvider: %s", application, authenticationProvider);

        return authorizationHeader;
    }

    private static String legacy(RequestContext rc, AuthenticationProvider authenticationProvider, Application application) {
        // The type is resolved through the manager in the request context. Only the
        // OAUTH2_REFRESH_TOKEN constant leads to a token request; any other type, or a type
        // outside the enum, gives null.
        AuthenticationProviderType authenticationProviderType = AuthenticationProviderManager.get(rc).getAuthenticationProviderType(rc, authenticationProvider);
        AuthenticationProviderTypes.Enum type = Utils.castOrNull(authenticationProviderType, AuthenticationProviderTypes.Enum.class);
        if (AuthenticationProviderTypes.Enum.OAUTH2_REFRESH_TOKEN.equals(type))
            return getOAuth2AccessTokenWithRefreshToken(rc, application, authenticationProvider);
        return null;
    }

    private static String getOAuth2AccessTokenWithRefreshToken(RequestContext rc,
                                                               Application application,
                                                               AuthenticationProvider authenticationProvider) {
        // Only an OAuth2Provider carries the token URL, client id and secret used below. Any other
        // provider is logged and gets no header.
        OAuth2Provider oAuth2Provider = Utils.castOrNull(authenticationProvider, OAuth2Provider.class);

        if (oAuth2Provider == null) {
            LOGGER.warn("Unknown OAuth2 AuthenticationProvider: %s, for application: %s", authenticationProvider, application);
            return null;
        }

        // Look up the current user's refresh token
        String refreshToken = Optional2.ofNullSafe(OAuth2RefreshTokenManager.get(rc))
                .map(rc, oAuth2Provider, OAuth2RefreshTokenManager::getCurrentUserRefreshToken)
                .map(OAuth2RefreshToken::getRefreshToken)
                .get();

        // Request an OAuth2.0 access token with the refresh token
        ExternalHttpRequest.In.Buildable in = new ExternalHttpRequest.In.Buildable();
        // Joins the application id and the provider id; for example, application "a" and provider
        // "p" give "oauth2_accessToken_with_refresh_token.a.p".
        String refId = String.format("oauth2_accessToken_with_refresh_token.%s.%s",
                Resource.idOrNull(application),
                Resource.idOrNull(authenticationProvider));
        in.referenceId.set(refId);
        in.url.set(oAuth2Provider.getTokenUrl());
        // The body is sent as a JSON object holding the refresh_token grant fields. Map.of rejects
        // null values, so a missing refresh token, client id or client secret throws
        // NullPointerException before any request is made.
        Map<String, String> body = Map.of("grant_type", "refresh_token",
                "client_id", oAuth2Provider.getClientId(),
                "client_secret", oAuth2Provider.getClientSecret(),
                "refresh_token", refreshToken);
        in.body.set(JsonUtils.toJsonString(body));

        // Get response and extract the OAuth2 access token
        Output<ExternalHttpRequest.Out> out = InputHandler.handle(rc, in);
        // The response body is parsed as a map and its access_token entry is read.
        // Objects.toString with a null default keeps an absent entry as null instead of the text
        // "null".
        String accessToken = Optional2.ofNullSafe(out)
                .map(r -> ResourceExternalMap.parse(r.getBody().getResponseBody()))
                .map(re -> Objects.toString(re.getValue("access_token"), null))
                .get();

        return accessToken;
    }

    @Override
    public String getLoginUrl(RequestContext rc,
                              AuthenticationProvider authenticationProvider,
                              Application application,
                              String referrer) {
        return null;
    }

}
