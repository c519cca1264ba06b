/*
 * Named resource for a database server, with a field descriptor; the private constructor keeps
 * construction inside this type, where FIELDS is the one instance.
 */
package io.garnozo.platform.core.environment;

import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface DatabaseServer extends ResourceWithName {
    interface Fields<Q extends DatabaseServer> extends ResourceWithName.Fields<Q> {
        class I implements Fields<DatabaseServer> {
            private I() {
            }
        }
    }

    Fields.I FIELDS = new Fields.I();
}
