/*
 * Fetches an OAuth2 access token from a provider's token endpoint for the authorization_code or
 * client_credentials grant. Validation needs a provider and a grant type, plus a code for
 * authorization_code. The processing steps run in order, and exitSteps ends the chain once a
 * response code is on the output. Both grant steps POST to the provider's token URL. They accept
 * the reply through hasAccessToken and wrap it as an AccessToken. Client-credentials tokens are
 * cached per provider id in a map held by this handler instance, and are reused until five minutes
 * before expiry unless noCache is set.
 */
package io.garnozo.platform.core.impl.authentication.oauth2.egress;

import io.garnozo.platform.core.authentication.oauth2.OAuth2GrantTypes;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2Provider;
import io.garnozo.platform.core.authentication.oauth2.egress.OAuth2ProviderManager;
import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.impl.resource.ResourceExternalMapUtils;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Constants;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Numbers;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Tuple2;
import io.garnozo.platform.core.util.Utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

@HandlerBinding(OAuth2TokenGet.In.class)
public class OAuth2TokenGetHandler implements SteppableHandler<OAuth2TokenGet.In, OAuth2TokenGet.Out> {

    private static final Logger LOGGER = Logger.getLogger(OAuth2TokenGetHandler.class);

    /**
     * A single validation step; any code it adds ends the chain before processing starts.
     */
    private final Collection<HandlerStep<OAuth2TokenGet.In, OAuth2TokenGet.Out>> validationSteps = List.of(this::doValidate);
    // Each grant type step returns early when not applicable; addErrorCode runs only if none produced a response code
    private final Collection<HandlerStep<OAuth2TokenGet.In, OAuth2TokenGet.Out>> processSteps = List.of(this::withAuthorizationCode,
            this::withClientCredentials,
            this::addErrorCode);

    /**
     * Keyed by provider id and written only by the client_credentials step. It is a concurrent map
     * so parallel requests can read and write it; two parallel misses both fetch a token, and the
     * later put wins.
     */
    private final Map<String, AccessToken> clientCredAccessTokens = new ConcurrentHashMap<>();

    @Override
    public Collection<HandlerStep<OAuth2TokenGet.In, OAuth2TokenGet.Out>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<OAuth2TokenGet.In, OAuth2TokenGet.Out>> getProcessingSteps() {
        return processSteps;
    }

    @Override
    public boolean exitSteps(Output.Buildable<OAuth2TokenGet.Out> out) {
        return Output.hasResponseCode(out);
    }

    /**
     * The else-if keeps this to at most one validation code. A missing provider and a missing
     * grant type are reported under one combined field name.
     */
    private void doValidate(RequestContext rc, OAuth2TokenGet.In in, Output.Buildable<OAuth2TokenGet.Out> out) {
        if (Utils.isAnyNullOrEmpty(in.oAuth2Provider, in.oAuth2GrantType)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "oAuth2Provider/oAuth2GrantType");
        } else if (OAuth2GrantTypes.Enum.authorization_code.equals(in.oAuth2GrantType.get()) && Strings.isNullOrEmpty(in.code)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "code");
        }
    }

    /**
     * Used for both fresh and cached tokens; the success code makes exitSteps skip the remaining
     * steps.
     */
    private void setResBody(RequestContext rc, OAuth2TokenGet.In in, Output.Buildable<OAuth2TokenGet.Out> out, AccessToken accessToken) {
        out.body.set(accessToken);
        out.addSuccessResponseCode(rc, in);
    }

    /**
     * Reached only when no grant step set a code, that is, for a grant type other than the two
     * handled; the message names that type.
     */
    private void addErrorCode(RequestContext rc, OAuth2TokenGet.In in, Output.Buildable<OAuth2TokenGet.Out> out) {
        out.addFailureResponseCode(rc, in, "Unsupported grantType %s", in.oAuth2GrantType.get());
    }

    private void withAuthorizationCode(RequestContext rc, OAuth2TokenGet.In in, Output.Buildable<OAuth2TokenGet.Out> out) {
        if (!OAuth2GrantTypes.Enum.authorization_code.equals(in.oAuth2GrantType.get())) {
            return;
        }
        OAuth2Provider oAuth2Provider = in.oAuth2Provider.get();
        ExternalHttpRequest.In.Buildable tokenReq = new ExternalHttpRequest.In.Buildable();
        tokenReq.method.set(HttpMethods.POST);
        tokenReq.url.set(oAuth2Provider.getTokenUrl());
        // The reference id has the form <handler class>.<provider id>.<grant type id>, which tells
        // this request apart per provider and grant.
        tokenReq.referenceId.set(String.format("%s.%s.%s", OAuth2TokenGetHandler.class.getName(), oAuth2Provider.getId(), in.oAuth2GrantType.get().getId()));
        // Asks for a JSON reply. The client id and secret go only in the authorization header,
        // built by the shared transformer, and never in the form body.
        tokenReq.headers.set(
                Map.of(
                        "accept", "application/json",
                        "content-type", "application/x-www-form-urlencoded",
                        "authorization", "Basic " + Constants.Auth.BASIC_AUTHORIZATION_TRANSFORMER.leftToRight(new Tuple2<>(oAuth2Provider.getClientId(), oAuth2Provider.getClientSecret()))
                ));
        // Redirect URL and code are form-encoded so that ':', '/', '&' or '=' in them cannot break
        // the form fields. Without a redirect URL the field is left out.
        String redirectUrl = OAuth2ProviderManager.get(rc).getRedirectUrl(rc, oAuth2Provider);
        // Example: with no redirect URL and code "a b", the body is "grant_type=" + the grant's
        // name + "&code=a+b", because URLEncoder turns a space into '+'.
        tokenReq.body.set(
                String.format(
                        "grant_type=%s%s&code=%s",
                        OAuth2GrantTypes.Enum.authorization_code.getName(),
                        redirectUrl == null ? "" : "&redirect_uri=" + formEncode(redirectUrl),
                        formEncode(in.code.get())
                ));
        // The whole response is kept beside the body string so that hasAccessToken can log its
        // response codes on failure.
        Optional2<Output<ExternalHttpRequest.Out>> tokenResponse = InputHandler.handleRequest(rc, tokenReq);
        String rawToken = tokenResponse
                .map(Output::getBody)
                .map(ExternalHttpRequest.Out::getResponseBody)
                .get();
        LOGGER.trace(rc, "OAuth2Provider: %s token received", oAuth2Provider);
        // A body is accepted as the token only if it carries an access_token; an empty body fails
        // there too. Tokens from this flow are never cached, so each call posts the code again.
        if (!hasAccessToken(rc, in, out, oAuth2Provider, tokenResponse, rawToken)) {
            return;
        }
        // Parses the raw body again and fixes its expiry time; the raw text stays available
        // through getRawToken.
        AccessToken accessToken = new AccessToken(rc, rawToken);
        setResBody(rc, in, out, accessToken);
    }

    /**
     * Encodes in UTF-8 form encoding; null passes through as null.
     */
    private static String formEncode(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private void withClientCredentials(RequestContext rc, OAuth2TokenGet.In in, Output.Buildable<OAuth2TokenGet.Out> out) {
        if (!OAuth2GrantTypes.Enum.client_credentials.equals(in.oAuth2GrantType.get())) {
            return;
        }
        OAuth2Provider oAuth2Provider = in.oAuth2Provider.get();
        // With noCache set, fromCache returns null, so a fresh token is fetched and still replaces
        // the cached one.
        AccessToken cachedToken = fromCache(in, clientCredAccessTokens, oAuth2Provider.getId());
        if (cachedToken != null) {
            // A cached token past its about-to-expire time is not returned; the step falls
            // through, fetches a new token and overwrites the entry.
            if (!cachedToken.isAboutToExpire(rc)) {
                setResBody(rc, in, out, cachedToken);
                return;
            }
        }
        ExternalHttpRequest.In.Buildable tokenReq = new ExternalHttpRequest.In.Buildable();
        tokenReq.method.set(HttpMethods.POST);
        tokenReq.url.set(oAuth2Provider.getTokenUrl());
        tokenReq.referenceId.set(Strings.join(".", OAuth2TokenGetHandler.class.getName(), oAuth2Provider.getId(), in.oAuth2GrantType.get().getId()));
        // Unlike the code flow, this request sends a JSON body, and the client credentials appear
        // both in the header and in the body.
        tokenReq.headers.set(
                Map.of(
                        "accept", "application/json",
                        "content-type", "application/json",
                        "authorization", "Basic " + Constants.Auth.BASIC_AUTHORIZATION_TRANSFORMER.leftToRight(new Tuple2<>(oAuth2Provider.getClientId(), oAuth2Provider.getClientSecret()))
                ));
        tokenReq.body.set(constructJsonBody(oAuth2Provider));
        Optional2<Output<ExternalHttpRequest.Out>> accessTokenResponse = InputHandler.handleRequest(rc, tokenReq);
        String jsonResponse = accessTokenResponse
                .map(Output::getBody)
                .map(ExternalHttpRequest.Out::getResponseBody)
                .get();
        if (!hasAccessToken(rc, in, out, oAuth2Provider, accessTokenResponse, jsonResponse)) {
            return;
        }
        AccessToken accessToken = new AccessToken(rc, jsonResponse);
        // The cache is written only after hasAccessToken passes, so a failed response leaves any
        // older cached token in place.
        clientCredAccessTokens.put(oAuth2Provider.getId(), accessToken);
        setResBody(rc, in, out, accessToken);
    }

    /**
     * Map.of throws NullPointerException if any value is null, for example a provider without an
     * audience URL.
     */
    private static String constructJsonBody(OAuth2Provider oAuth2Provider) {
        return JsonUtils.toJsonString(
                Map.of(
                        "client_id", oAuth2Provider.getClientId(),
                        "client_secret", oAuth2Provider.getClientSecret(),
                        "audience", oAuth2Provider.getAudienceUrl(),
                        "grant_type", "client_credentials"
                ));
    }

    /**
     * The body must parse to exactly one resource. A null or unparsable body gives an empty list,
     * and that fails just like a reply with several resources. The resource must then have a
     * non-empty access_token. Each false result has already added a failure code, which ends the
     * step chain.
     */
    private static boolean hasAccessToken(RequestContext rc, OAuth2TokenGet.In in, Output.Buildable<OAuth2TokenGet.Out> out, OAuth2Provider oAuth2Provider, Optional2<Output<ExternalHttpRequest.Out>> accessTokenResponse, String jsonResponse) {
        LOGGER.trace(rc, "OAuth2Provider: %s access token response received", oAuth2Provider);
        Collection<ResourceExternal> jsonResources = Utils.orElseGet(ResourceExternalMapUtils.getExternalResources(jsonResponse), Collections::emptyList);
        if (jsonResources.size() != 1) {
            LOGGER.error(rc, "Oauth2Provider: %s accessTokenResponse: %s", oAuth2Provider, accessTokenResponse.map(Output::loggableResponseCodes).get());
            out.addFailureResponseCode(rc, in, "No response received from oauth2 provider");
            return false;
        }
        // The size check above guarantees exactly one element here.
        ResourceExternal jsonResource = jsonResources.stream().findAny().get();
        String accessToken = Strings.valueOrNull(jsonResource.getValue("access_token"));
        if (Strings.isNullOrEmpty(accessToken)) {
            out.addFailureResponseCode(rc, in, "No access_token found in response from OAuth2Provider");
            return false;
        }
        return true;
    }

    private static AccessToken fromCache(OAuth2TokenGet.In in, Map<String, AccessToken> cache, String key) {
        return in.noCache.get()
                ? null
                : cache.get(key);
    }

    /**
     * The Out value: it keeps the raw JSON and its parsed resource, and each getter reads its
     * field from the resource on every call.
     */
    private static class AccessToken implements OAuth2TokenGet.Out {

        // Safety margin before the real expiry at which a cached token is no longer reused
        private static final long ABOUT_TO_EXPIRE = TimeUnit.MINUTES.toMillis(5);

        /**
         * Fixed at construction; the cache checks it against the current time.
         */
        private final long aboutToExpireAt;
        private final String rawToken;
        private final ResourceExternal token;

        private AccessToken(RequestContext rc, String rawToken) {
            this.rawToken = rawToken;
            this.token = ResourceExternalMapUtils.getExternalResource(rawToken);
            // Example: expires_in 3600 at time T gives T + 3,600,000 − 300,000 = T + 3,300,000 ms.
            // A missing or non-numeric expires_in counts as 0, giving T − 300,000, so such a token
            // is never reused from the cache.
            this.aboutToExpireAt = CalendarService.systemCurrentTimeMillis(rc) + TimeUnit.SECONDS.toMillis(getExpiresIn()) - ABOUT_TO_EXPIRE;
        }

        @Override
        public String getAccessToken() {
            return ResourceExternal.stringOrNull(token, "access_token");
        }

        @Override
        public String getTokenType() {
            return ResourceExternal.stringOrNull(token, "token_type");
        }

        @Override
        public int getExpiresIn() {
            // The value is read as a string and parsed; a missing or unparsable value yields 0.
            return Numbers.parseIntegerOrZero(ResourceExternal.stringOrNull(token, "expires_in"));
        }

        @Override
        public String getRawToken() {
            return rawToken;
        }

        /**
         * Time comes from CalendarService with the request context, so it follows whatever clock
         * that service uses for the request.
         */
        private boolean isAboutToExpire(RequestContext rc) {
            long currentTime = CalendarService.systemCurrentTimeMillis(rc);
            return aboutToExpireAt < currentTime;
        }
    }
}
