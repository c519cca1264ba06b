/*
 * Defines the crypto resource type, which carries both a name and a slug, and exposes its field
 * descriptors through the shared FIELDS instance.
 */
package io.garnozo.platform.core.crypto;

import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.resource.template.ResourceWithSlug;

public interface Crypto extends ResourceWithName, ResourceWithSlug {

    Fields.I FIELDS = new Fields.I();

    interface Fields<Q extends Crypto> extends ResourceWithName.Fields<Q>, ResourceWithSlug.Fields<Q> {

        class I implements Fields<Crypto> {
            private I() {}
        }

    }

}
