/*
 * Resolves configuration values for a resource and wraps them in typed Config objects. Each typed
 * getter fetches the raw string through getConfig. getConfig first asks the resource's own manager
 * when that manager is a ConfigProvider, and otherwise reads the global RynsConfiguration
 * properties. The raw string, the requested default and a parse function go to Config.Impl, so
 * parsing and the choice of default happen there rather than here.
 */
package io.garnozo.platform.core.impl.config;

import io.garnozo.platform.core.config.Config;
import io.garnozo.platform.core.config.ConfigProvider;
import io.garnozo.platform.core.config.ConfigurationService;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceService;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Booleans;
import io.garnozo.platform.core.util.Numbers;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

@ServiceBinding(service = "default", value = ConfigurationService.class)
public class ConfigurationServiceImpl implements ConfigurationService {

    /**
     * Lookup order matters: a manager that implements ConfigProvider fully owns the answer, even
     * when it returns null, and the property file is read only when it doesn't.
     */
    private String getConfig(RequestContext rc, Resource configurable, String key) {
        ResourceManager<?> resourceManager = ResourceService.get(rc).getResourceManager(rc, configurable);
        if (resourceManager instanceof ConfigProvider cp) {
            return cp.getConfig(rc, configurable, key);
        }
        // The property key is the resource id and the key joined by a dot; for example, resource
        // id "a.b" with key "timeout" reads property "a.b.timeout".
        return RynsConfiguration.get()
                .getProperty(Utils.applyOrNull(configurable, Resource::getId) + "." + key);
    }

    @Override
    public Config<String> getString(RequestContext rc, Resource configurable, String key, String defaultValue) {
        String value = getConfig(rc, configurable, key);
        return new Config.Impl<>(key, value, defaultValue, Strings::valueOf);
    }

    @Override
    public Config<Integer> getInteger(RequestContext rc, Resource configurable, String key, Integer defaultValue) {
        String value = getConfig(rc, configurable, key);
        // Only the converter differs between the typed getters; how an absent or malformed value
        // turns into the default is decided inside Config.Impl.
        return new Config.Impl<>(key, value, defaultValue, Numbers::parseIntegerOrElse);
    }

    @Override
    public Config<Long> getLong(RequestContext rc, Resource configurable, String key, Long defaultValue) {
        String value = getConfig(rc, configurable, key);
        return new Config.Impl<>(key, value, defaultValue, Numbers::parseLongOrElse);
    }

    @Override
    public Config<Boolean> getBoolean(RequestContext rc, Resource configurable, String key, Boolean defaultValue) {
        String value = getConfig(rc, configurable, key);
        return new Config.Impl<>(key, value, defaultValue, Booleans::parseBooleanOrElse);
    }
}
