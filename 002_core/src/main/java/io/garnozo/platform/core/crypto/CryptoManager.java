/*
 * Declares the resource manager for crypto resources, found per request through ResourceManagers
 * by BINDING_TYPE, and returns the private or public key that belongs to a given crypto resource.
 */
package io.garnozo.platform.core.crypto;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface CryptoManager extends ResourceManager<Crypto> {

    BindingType<CryptoManager> BINDING_TYPE = BindingType.of(CryptoManager.class);

    static CryptoManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    PrivateKey getPrivateKey(RequestContext rc, final Crypto crypto);

    PublicKey getPublicKey(RequestContext rc, final Crypto crypto);

}
