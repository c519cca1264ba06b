/*
 * Declares a service, found through a request context, that resolves a named setting for a given
 * resource and returns it as a typed Config. Each lookup takes a default value along with the
 * resource and name.
 */
package io.garnozo.platform.core.config;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface ConfigurationService extends Service {
    public static final ServiceType<ConfigurationService> BINDING = ServiceType.of(ConfigurationService.class);

    /**
     * Resolves the implementation bound under BINDING for this request context.
     */
    public static ConfigurationService get(RequestContext rc) {
        return Services.get(rc, BINDING);
    }

    public Config<String> getString(RequestContext rc, Resource resource, String name, String defaultValue);

    public Config<Integer> getInteger(RequestContext rc, Resource resource, String name, Integer defaultValue);

    public Config<Long> getLong(RequestContext rc, Resource resource, String name, Long defaultValue);

    public Config<Boolean> getBoolean(RequestContext rc, Resource resource, String name, Boolean defaultValue);
}
