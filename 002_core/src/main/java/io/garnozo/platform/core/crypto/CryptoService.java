/*
 * Declares a service, found per request through Services by its ServiceType, that generates fresh
 * key pairs and resolves private and public keys from a crypto slug string rather than from a
 * loaded crypto resource.
 */
package io.garnozo.platform.core.crypto;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public interface CryptoService extends Service {

    ServiceType<CryptoService> BINDING_TYPE = ServiceType.of(CryptoService.class);

    static CryptoService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }

    KeyPair generateNewKeyPair(RequestContext rc);

    PrivateKey getPrivateKey(RequestContext rc, final String cryptoSlug);

    PublicKey getPublicKey(RequestContext rc, final String cryptoSlug);

}
