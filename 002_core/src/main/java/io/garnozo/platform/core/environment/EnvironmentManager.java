/*
 * Resource manager for environments, resolved per request context, that reports the current
 * environment, lists its database servers and finds one by name. A shared flag holds whether the
 * current environment is dev, using a fixed context rather than a caller's.
 */
package io.garnozo.platform.core.environment;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;

public interface EnvironmentManager extends ResourceManager<Environment> {
    /**
     * The lambda does not run when the interface is loaded; the environment lookup under
     * SimpleRequestContext.NC happens only when the flag is first read through SupplyOnce.
     */
    SupplyOnce<Boolean> IS_DEV = SupplyOnce.withSupplier(()-> currentEnvironment(SimpleRequestContext.NC).isDev());
    BindingType<EnvironmentManager> BINDING_TYPE = BindingType.of(EnvironmentManager.class);

    static EnvironmentManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    Environment getCurrentEnvironment(RequestContext rc);

    Collection<DatabaseServer> getDatabaseServers(RequestContext rc, Environment environment);

    default Environment getEnvironmentByName(RequestContext rc, String name) {
        // Uses a case-insensitive match, so "Dev" and "dev" select the same environment; findOne
        // supplies the single result.
        return findOne(rc, FilterOps.STRING_EQUALS_IGNORE_CASE.queryFilter(Environment.FIELDS.name(), name));
    }

    static Environment currentEnvironment(RequestContext rc) {
        return get(rc).getCurrentEnvironment(rc);
    }
}
