/*
 * Named resource for a tenant, exposing its database name, a field descriptor instance and a
 * constant holding the tenant name "dev".
 */
package io.garnozo.platform.core.environment;

import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface Tenant extends ResourceWithName {
    String DEV_TENANT = "dev";
    String getDatabaseName();

    interface Fields<Q extends Tenant> extends ResourceWithName.Fields<Q> {
        class I implements Fields<Tenant> {
            private I() {
            }
        }
    }

    Fields.I FIELDS = new Fields.I();
}
