/*
 * Declares the manager for hash types, found per request by BINDING; a hash type drives both
 * encode, which produces a hash string from plain text, and matches, which compares plain text
 * against an existing hash string.
 */
package io.garnozo.platform.core.crypto.hash;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

/**
 * Resource manager for hash types, encoding and matching plain text
 */
public interface HashTypeManager extends ResourceManager<HashType> {

    BindingType<HashTypeManager> BINDING = BindingType.of(HashTypeManager.class);

    static HashTypeManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }

    String encode(RequestContext rc, final HashType hashType, final String plainText);

    boolean matches(final RequestContext rc, final HashType hashType, final String plainText, final String hash);

}
