/*
 * Builds a JWT from a request's header and payload maps. doValidate rejects a request with no
 * payload. doProcess then copies the header, adds "alg" and "kid" entries, resolves a private key
 * through CryptoManager and hands it all to JwtService to build and sign, and the token becomes
 * the response body.
 */
package io.garnozo.platform.core.impl.jwt;

import io.garnozo.platform.core.crypto.Crypto;
import io.garnozo.platform.core.crypto.CryptoManager;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.jwt.Jwt;
import io.garnozo.platform.core.jwt.JwtBuild;
import io.garnozo.platform.core.jwt.JwtService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;

@HandlerBinding(JwtBuild.In.class)
public class JwtBuildHandler implements SimpleHandler<JwtBuild.In, Jwt> {

    @Override
    public void doValidate(RequestContext rc, JwtBuild.In in, Output.Buildable<Jwt> out) {
        if (Utils.isNullOrEmpty(in.payload.get()))
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "payload");
    }

    @Override
    public void doProcess(RequestContext rc, JwtBuild.In in, Output.Buildable<Jwt> out) {
        // The given header is copied into a new map, so the "alg" and "kid" entries added below
        // never change the caller's map.
        Map<String, Object> header = (in.header.get() == null) ? new HashMap() : new HashMap(in.header.get());
        if (!Strings.isNullOrEmpty(in.signAlgorithm))
            header.put("alg", in.signAlgorithm.get());
        PrivateKey key = null;
        Crypto crypto = in.crypto.get();
        // A crypto with no id adds no "kid" and leaves key null, and JwtServiceImpl then builds
        // the token without signing it.
        if ((crypto != null) && (crypto.getId() != null)) {
            header.put("kid", crypto.getId());
            key = CryptoManager.get(rc).getPrivateKey(rc, crypto);
        }
        Jwt jwt = JwtService.get(rc).buildAndSignWithKey(header, in.payload.get(), key, in.signAlgorithm.get());
        out.body.set(jwt);
        out.addSuccessResponseCode(rc, in);
    }

}
