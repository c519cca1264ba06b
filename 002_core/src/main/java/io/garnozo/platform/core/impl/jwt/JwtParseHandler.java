/*
 * Parses an encoded JWT and verifies it with a public key from one of two sources. The first is a
 * configured crypto with an id, looked up through CryptoManager; failing that, it is the key in a
 * remote JWK set whose id matches the token's "kid" header. Keys read from JWK sets are cached in
 * this handler instance by provider and key id. Parse or verification failures are logged and
 * become a failure response carrying the exception's correlation id, rather than being thrown to
 * the caller.
 */
package io.garnozo.platform.core.impl.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jwt.SignedJWT;

import io.garnozo.platform.core.crypto.Crypto;
import io.garnozo.platform.core.crypto.CryptoManager;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.egress.ExternalHttpUtils;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.jwt.Jwt;
import io.garnozo.platform.core.jwt.JwtParse;
import io.garnozo.platform.core.jwt.JwtService;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Maps;
import io.garnozo.platform.core.util.Strings;

import java.security.PublicKey;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@HandlerBinding(JwtParse.In.class)
public class JwtParseHandler implements SimpleHandler<JwtParse.In, Jwt> {

    private static final Logger LOGGER = Logger.getLogger(JwtParseHandler.class);

    /**
     * Cache of JWK set public keys keyed "<jwtProvider>.<kid>", e.g. provider "p1" with kid "k1"
     * gives "p1.k1"; a concurrent map because it outlives any single call.
     */
    private final Map<String, PublicKey> jwks = new ConcurrentHashMap<>();

    @Override
    public void doValidate(RequestContext rc, JwtParse.In in, Output.Buildable<Jwt> out) {

    }

    @Override
    public void doProcess(RequestContext rc, JwtParse.In in, Output.Buildable<Jwt> out) {
        PublicKey key = null;
        // keyRequired records that a key source was configured, so a lookup that yields null ends
        // in failure instead of a parse with no key.
        boolean keyRequired = false;
        Crypto crypto = in.crypto.get();
        if ((crypto != null) && (crypto.getId() != null)) {
            keyRequired = true;
            key = CryptoManager.get(rc).getPublicKey(rc, crypto);
        } else if (!Strings.isNullOrEmpty(in.jwksUrl)) {
            keyRequired = true;
            key = getJwksKey(rc, in);
        }
        try {
            // Thrown inside the try so that the catch below reports it in the same way as a parse
            // or verification error.
            if (keyRequired && (key == null))
                throw new RynsException(new IllegalStateException("No verification key could be resolved for the jwt"));
            Jwt jwt = JwtService.get(rc).parseAndVerifyWithKey(rc, in.encodedToken.get(), key);
            out.body.set(jwt);
            out.addSuccessResponseCode(rc, in);
        } catch (RynsException ex) {
            LOGGER.error(rc, ex);
            // Only RynsException is caught here; the correlation id lets the response be matched
            // to the error logged on the line above.
            out.addFailureResponseCode(rc, in, "Unable to parse Jwt: %s", ex.getCorrelationId());
        }
    }

    /**
     * Reads the "kid" from the token header before any verification, then returns the cached key
     * or fetches it once for that provider and kid. A token that can't be parsed yields null,
     * which doProcess turns into a failure.
     */
    private PublicKey getJwksKey(RequestContext rc, JwtParse.In in) {
        try {
            SignedJWT signedJwt = SignedJWT.parse(in.encodedToken.get());
            String kid = signedJwt.getHeader().getKeyID();
            String cacheKey = String.format("%s.%s", in.jwtProvider.get(), kid);
            return Maps.getOrPut(jwks, cacheKey, () -> readKeyFromJwkset(rc, in, kid));
        } catch (ParseException e) {
            LOGGER.error(rc, e, "Unable to get jwks key jwtProvider: %s, ex: %s ", in.jwtProvider.get(), e.getMessage());
            return null;
        }
    }

    /**
     * Fetches the JWK set with a GET to jwksUrl, picks the key whose id equals kid and converts it
     * to an RSA public key. No matching key, or a parse or JOSE error, returns null after logging
     * the error.
     */
    static PublicKey readKeyFromJwkset(RequestContext rc, JwtParse.In in, String kid) {
        try {
            ExternalHttpRequest.In.Buildable jwkSetReq = new ExternalHttpRequest.In.Buildable();
            jwkSetReq.method.set(HttpMethods.GET);
            jwkSetReq.url.set(in.jwksUrl.get());
            // Labels the outbound call, e.g. provider "p1" gives "jwks.fetch.p1".
            jwkSetReq.referenceId.set(String.format("jwks.fetch.%s", in.jwtProvider.get()));
            String jwksJson = ExternalHttpUtils.getStringOrNull(rc, jwkSetReq);
            JWKSet jwkSet = JWKSet.parse(jwksJson);
            JWK rsaKey = jwkSet.getKeyByKeyId(kid);
            if (rsaKey == null)
                return null;
            return rsaKey.toRSAKey().toRSAPublicKey();
        } catch (ParseException | JOSEException e) {
            LOGGER.error(rc, e, "Unable to read jwks key jwtProvider: %s, ex: %s ", in.jwtProvider.get(), e.getMessage());
            return null;
        }
    }
}
