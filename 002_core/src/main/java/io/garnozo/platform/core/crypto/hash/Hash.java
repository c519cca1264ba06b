package io.garnozo.platform.core.crypto.hash;

import io.garnozo.platform.core.resource.Resource;

/**
 * Resource holding a hash value together with the id of its hash type
 */
public interface Hash extends Resource {

    Hash.Fields.I FIELDS = new Hash.Fields.I();

    /**
     * Id that HashManager uses to load the HashType able to verify getHash().
     */
    String getHashTypeId();

    String getHash();

    interface Fields<Q extends Hash> extends Resource.Fields<Q> {

        class I implements Fields<Hash> {
            private I() {}
        }

    }

}
