/*
 * Defines the hash type resource, which the hash managers use to choose how text is encoded and
 * matched.
 */
package io.garnozo.platform.core.crypto.hash;

import io.garnozo.platform.core.resource.Resource;

public interface HashType extends Resource {

    HashType.Fields.I FIELDS = new HashType.Fields.I();

    interface Fields<Q extends HashType> extends Resource.Fields<Q> {

        class I implements Fields<HashType> {
            private I() {}
        }

    }

}
