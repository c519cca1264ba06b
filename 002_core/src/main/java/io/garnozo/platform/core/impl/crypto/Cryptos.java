/*
 * Registry of built-in Crypto resources, collected in ALL for the crypto manager. Each entry loads
 * its keys from configuration through CryptoService while the interface is being initialized. The
 * properties for its resource id must therefore be present by then, or the keys stay null.
 */
package io.garnozo.platform.core.impl.crypto;

import io.garnozo.platform.core.crypto.Crypto;
import io.garnozo.platform.core.crypto.CryptoService;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

public interface Cryptos {

    ResourceType RT = ResourceTypes.CRYPTOS;

    ListCollector<Crypto> ALL = new ListCollector<>();

    /**
     * Both keys are read for RT.getResourceId("1"), the same instance id given to the builder, so
     * the configured properties must be named after this resource's id.
     */
    Crypto AUTHN_CRYPTO = ALL.add(
            CryptoImpl.builder(RT, "1").setSlug("core_auth_token_crypto").setName("Core Authentication Token Crypto ")
                    .setPublicKey(CryptoService.get(SimpleRequestContext.NC).getPublicKey(SimpleRequestContext.NC, RT.getResourceId("1")))
                    .setPrivateKey(CryptoService.get(SimpleRequestContext.NC).getPrivateKey(SimpleRequestContext.NC, RT.getResourceId("1"))).build(),
            true);

}
