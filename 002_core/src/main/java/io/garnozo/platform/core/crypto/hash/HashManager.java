/*
 * Declares the resource manager for stored hashes and checks plain text against them: matches
 * first resolves the hash's type from its id through getHashType, then hands that type, the plain
 * text and the stored hash value to HashTypeManager.matches.
 */
package io.garnozo.platform.core.crypto.hash;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

/**
 * Resource manager for hashes
 */
public interface HashManager extends ResourceManager<Hash> {

    BindingType<HashManager> BINDING = BindingType.of(HashManager.class);

    static HashManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    default boolean matches(final RequestContext rc, final Hash hash, final String plainText) {

        final HashType hashType = getHashType(rc, hash);

        return HashTypeManager.get(rc).matches(rc, hashType, plainText, hash.getHash());
    }

    default HashType getHashType(final RequestContext rc, final Hash hash) {
        return HashTypeManager.get(rc).getResource(rc, hash.getHashTypeId());
    }

}
