/*
 * Builds one process-wide configuration when the class loads. Identity values (host, version, app
 * name, app code, environment) come from a JVM system property or, failing that, an environment
 * variable. Properties are merged from a chain of files: app name, environment, app name plus
 * environment, then a per-user file under dev_local; each put replaces an earlier key, so later
 * files win. Keys with the app's system property prefix are also copied into JVM system
 * properties. getProperty expands named tokens in values recursively, guarding against cycles.
 */
package io.garnozo.platform.core.init;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Files;
import io.garnozo.platform.core.util.IoUtils;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class RynsConfiguration {

    /**
     * Five-character random tag shared by the log prefix and the default version, so log lines and
     * a generated version from one JVM can be matched.
     */
    private static final String random = Strings.tailOf(Strings.randomUUID(), 5);

    private static final String logName = "[RynsConfiguration-" + random + "]";

    public static final String HOST_NAME_PROP_KEY = "HOSTNAME";
    public static final String LOAD_ON_STARTUP_DISABLED = PropKey.RYNS_INIT_PREFIX + "load.on.startup.disabled";

    /**
     * random and logName are declared above this line because static fields initialize in textual
     * order and the constructor logs through logName; moved below, the prefix would print as null.
     */
    private static final RynsConfiguration SINGLETON = new RynsConfiguration();

    public static RynsConfiguration get() {
        return SINGLETON;
    }

    private static final String UNDEFINED = "undefined";

    public static final String DEFAULT_APP_NAME = "default";

    public static final String DEV_LOCAL = "dev_local";

    private final String hostName;
    private final String appName;
    private final String appCode;
    private final String appVersion;
    /**
     * A new UUID for every JVM; this initializer runs before the constructor body, so it is logged
     * first.
     */
    private final String nodeKey = logAndReturn("nodeKey", Strings.randomUUID());

    private final Properties properties;
    private final String environmentName;
    private final String configFolder;
    private final HashSet<String> propertyFiles;

    private RynsConfiguration()
    {
        hostName = logAndReturn("hostName", getSystemOrEnvProperty(HOST_NAME_PROP_KEY));
        appVersion = logAndReturn("appVersion", readVersion());
        String appName = readAppName();
        // The reserved-name check runs before the fallback below, so an unset name passes and
        // becomes undefined, while explicitly setting default or Undefined in any letter case
        // throws.
        if(DEFAULT_APP_NAME.equalsIgnoreCase(appName) || UNDEFINED.equalsIgnoreCase(appName))
        {
            throw new UnsupportedOperationException("The APP Name (" + appName + ") is reserved");
        }
        this.appName = logAndReturn("appName", Strings.firstNonEmpty(appName, UNDEFINED));
        appCode = logAndReturn("appCode", getSystemOrEnvProperty(PropKey.APP_CODE));
        environmentName = logAndReturn("environmentName", readEnvironmentName());
        configFolder = logAndReturn("configFolder", getConfigFolder(this.appName));
        propertyFiles = new HashSet<>();
        properties = new Properties();
        // Load order matters: for app shop in environment prod this reads shop.properties,
        // prod.properties, then shop-prod.properties, each searched in the config folder first,
        // and later values replace earlier ones.
        loadProperties(this.appName, properties, propertyFiles, getPropertyFile(this.appName, configFolder));
        loadProperties(this.appName, properties, propertyFiles, getPropertyFile(environmentName, configFolder));
        loadProperties(this.appName, properties, propertyFiles, getPropertyFile(this.appName+"-"+environmentName, configFolder));
        if(DEV_LOCAL.equals(environmentName))
        {
            // For app shop this adds <user.home>/ws/conf/shop/ryns.properties, loaded last so a
            // developer's local values win.
            loadProperties(this.appName, properties, propertyFiles, devLocalConfigFile(this.appName, environmentName));
        }
    }

    private static String getPropertyFile(String name, String folder)
    {
        String propertiesFile = name+".properties";
        String fileName = null;
        if(!Strings.isNullOrEmpty(folder))
        {
            // A file in the configured folder takes precedence; the bare name is tried only when
            // the folder is unset or lacks the file, and null means neither was found.
            fileName = getPropertyFile(folder + File.separator + propertiesFile);
        }
        if(Strings.isNullOrEmpty(fileName))
        {
            fileName = getPropertyFile(propertiesFile);
        }
        return fileName;
    }

    private static String getPropertyFile(String fileName)
    {
        File file = Files.LOCAL_OR_CP.getFile(fileName);
        if (file != null)
        {
            return fileName;
        }
        log("File Not Found: %s", fileName);
        return null;
    }

    private static String readAppName() {
        String appName = getSystemOrEnvProperty(PropKey.APP_NAME);
        // A name is accepted only if URL encoding leaves it unchanged, e.g. shop-1 passes but my
        // app fails because the space is encoded; a null or empty name is not checked here.
        if(!Strings.isNullOrEmpty(appName) && !appName.equals(Strings.urlEncodeOrNull(appName))) {
            throw new RynsException("appName: %s is not allowed value for app name. No empty/null values allowed. Only url safe characters allowed.", appName);
        }
        return appName;
    }

    private static String readVersion() {
        String version = getSystemOrEnvProperty(PropKey.APP_VERSION);
        if(!Strings.isNullOrEmpty(version)) {
            return version;
        } else {
            String defaultVersion = "SS-" + random;
            log("No version defined returning default version: %s", defaultVersion);
            return defaultVersion;
        }
    }

    private static String readEnvironmentName() {
        String env = getSystemOrEnvProperty(PropKey.APP_ENVIRONMENT);
        if(!Strings.isNullOrEmpty(env)) {
            return env;
        } else {
            log("No environment defined returning default environment: %s", DEV_LOCAL);
            // Defaulting to dev_local also turns on loading of the per-user file in the
            // constructor.
            return DEV_LOCAL;
        }
    }

    private static String getSystemOrEnvProperty(String key) {
        String systemProperty = System.getProperty(key);
        // An empty system property counts as unset, so the environment variable is used instead.
        if(Strings.isNullOrEmpty(systemProperty)) {
            return System.getenv().get(key);
        } else {
            return systemProperty;
        }
    }

    private static void loadProperties(String appName, Properties properties, Set<String> propertyFiles, String propertiesFile)
    {
        if(Utils.isNullOrEmpty(propertiesFile))
        {
            return;
        }
        // The path is recorded before reading, so each file loads at most once per configuration,
        // and a chain of additional-properties files that points back to an earlier file stops
        // instead of recursing forever.
        if(propertyFiles.contains(propertiesFile))
        {
            log("Ignored redundant property file: %s", propertiesFile);
            return;
        }
        log("Loading properties from file: %s", propertiesFile);
        propertyFiles.add(propertiesFile);
        try {
            Properties props = new Properties();
            String fileContent = IoUtils.fileContentFromClassPathOrPath(propertiesFile);
            if(!Strings.isNullOrEmpty(fileContent))
            {
                props.load(new StringReader(fileContent));
            }
            AtomicInteger propCount = new AtomicInteger();
            AtomicInteger sysPropCount = new AtomicInteger();
            // For app shop, a key shop.system.property.http.proxyHost also sets JVM system
            // property http.proxyHost; the prefixed key itself is still stored in properties and
            // counted.
            String SYSTEM_PROPERTIES_PREFIX = appName + ".system.property.";
            props.forEach((k, v) -> {
                String key = String.valueOf(k);
                if(key.startsWith(SYSTEM_PROPERTIES_PREFIX))
                {
                    sysPropCount.incrementAndGet();
                    System.setProperty(key.replace(SYSTEM_PROPERTIES_PREFIX, ""), String.valueOf(v));
                }
                propCount.incrementAndGet();
                properties.put(k, v);
            });
            log("Loaded %d properties and %d system properties from %s", propCount.get(), sysPropCount.get(), propertiesFile);
            String additionalProperties = props.getProperty(PropKey.ADDITIONAL_PROPERTIES);
            if(!Strings.isNullOrEmpty(additionalProperties)) {
                log("Additional properties: %s, defined in: %s", additionalProperties, propertiesFile);
                // The additional file loads after this file's keys are merged, so its values
                // override this file's.
                loadProperties(appName, properties, propertyFiles, additionalProperties);
            }
        } catch (IOException e)
        {
            log("Failed to load properties from file: %s, %s", propertiesFile, e);
            // A failure is rethrown only when the file can be located; for a file that cannot be
            // found the error is logged and loading continues.
            if(getPropertyFile(propertiesFile) != null)
            {
                throw new UncheckedIOException("Unable to load properties from file: " + propertiesFile, e);
            }
        }
    }

    private static String getConfigFolder(String appName) {
        // For app shop the folder comes from the property or variable named shop.config.folder.
        return getSystemOrEnvProperty(String.format("%s.config.folder", appName));
    }

    private static String devLocalConfigFile(String appName, String environmentName) {
        if(DEV_LOCAL.equalsIgnoreCase(environmentName)) {
            return String.format("%s/ws/conf/%s/%s", Strings.valueOrEmpty(getSystemOrEnvProperty("user.home")), appName, PropKey.RYNS_PROPERTIES);
        }
        return null;
    }

    public interface PropKey {

        String RYNS_PLATFORM_PREFIX = "io.garnozo.platform.";
        String RYNS_INIT_PREFIX = RYNS_PLATFORM_PREFIX + "init.";
        String ENVIRONMENT_IS_TEST_ENABLED = RYNS_INIT_PREFIX + "environment.is.test.enabled";

        String APP_ENVIRONMENT = RYNS_INIT_PREFIX + "app.environment";
        String APP_VERSION = RYNS_INIT_PREFIX + "app.version";
        String APP_CODE = RYNS_INIT_PREFIX + "app.code";
        String APP_NAME = RYNS_INIT_PREFIX + "app.name";

        String RYNS_PROPERTIES = "ryns.properties";

        String ADDITIONAL_PROPERTIES = RYNS_INIT_PREFIX + "config.additional.properties";
    }

    // Resolves named tokens in property values against this configuration
    private static class Ext implements ResourceExternal {

        final private Set<String> keys;
        private Ext(Set<String> keys)
        {
            this.keys = keys;
        }

        @Override
        public Object getValue(String resourcePath, String key) {
            return RynsConfiguration.get().getProperty(key, keys);
        }
    }

    public String getProperty(String key) {
        return getProperty(key, new HashSet<>());
    }

    private String getProperty(String key, Set<String> keys) {
        // Values from loaded files take priority over system properties and environment variables
        // of the same name.
        String propValue = Utils.orElseGet(properties.getProperty(key), () -> getSystemOrEnvProperty(key));
        // keys already being resolved are returned unformatted to stop cyclic references
        if(keys.contains(key))
        {
            return propValue;
        }
        // Each call copies the set, so sibling tokens do not block each other; only keys on the
        // current chain do. E.g. if a refers to b and b refers to a, resolving a expands b, and
        // inside b the token a yields a's raw value.
        Set<String> resolving = new HashSet<>(keys);
        resolving.add(key);
        return Strings.formatWithNamedTokens(propValue, new Ext(resolving));
    }

    public String getProperty(String key, String defaultValue) {
        // The default applies only when the resolved value is null, not when it is empty.
        return Utils.firstNonNull(getProperty(key), defaultValue);
    }

    public Map<?, ?> getProperties() {
        // Read-only view of the merged raw values; tokens are not expanded here.
        return Collections.unmodifiableMap(properties);
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getHostName() {
        return hostName;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public Collection<String> getPropertyFiles()
    {
        // Lists each file path that was attempted, including ones whose load failed.
        return Collections.unmodifiableCollection(propertyFiles);
    }

    private static <T> T logAndReturn(String key, T value)
    {
        log("%s: %s", key, value);
        return value;
    }

    private static void log(String message, Object ... args)
    {
        // Prints to standard out with the instance tag prefix and a platform line separator.
        System.out.printf(logName + message + "%n", args);
    }
}
