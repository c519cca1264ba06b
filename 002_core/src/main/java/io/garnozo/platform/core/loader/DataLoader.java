/*
 * Runs startup hooks. Unless the AppConfig disabled flag is true, it reads a comma-separated
 * package list, finds the classes annotated with LoadOnStartup in those packages, and triggers
 * each one. A class is triggered through its constructor, or through a public static init method
 * when getConstructor returns null. A failure on any class stops the run with a RynsException that
 * names the class.
 */
package io.garnozo.platform.core.loader;

import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Strings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class DataLoader {

    private static final Logger LOGGER = Logger.getLogger(DataLoader.class);

    private static final String RYNS_LOAD_ON_STARTUP_PACKAGE = "io.garnozo.platform.init.load.on.startup.package";

    private DataLoader() {}

    public static void load() {

        if (!AppConfig.getBoolean("io.garnozo.platform.init.load.on.startup.disabled", false).get()) {

            // ReflectUtils.DEFAULT_BINDING_PACKAGE is passed as the default value for the package
            // list.
            String packageNames = RynsConfiguration.get().getProperty(RYNS_LOAD_ON_STARTUP_PACKAGE, ReflectUtils.DEFAULT_BINDING_PACKAGE);

            ReflectUtils.getAnnotatedClasses(LoadOnStartup.class, Strings.splitToNonEmptyArray(packageNames, ","))
                    .forEach(c -> {

                        try {

                            final Constructor<?> constructor = ReflectUtils.getConstructor(c);

                            if (null != constructor) {
                                constructor.setAccessible(true);
                                // The new instance is discarded, because only the work done during
                                // construction matters.
                                constructor.newInstance();
                                LOGGER.info("Loaded %s via constructor", c.getName());
                            } else {

                                final Method method = ReflectUtils.getPublicStaticMethod("init", c);

                                if (null != method) {
                                    // The target is null because the method is static, and it is
                                    // called with no arguments.
                                    method.invoke(null);
                                    LOGGER.info("Loaded %s via init method", c.getName());
                                } else {
                                    // A class with neither entry point only produces a warning,
                                    // and the scan goes on.
                                    LOGGER.warn("Class/Interface %s is annotated with LoadOnStartup but missing constructor/init method", c.getName());
                                }
                            }

                        } catch (Exception e) {
                            // Throwing out of forEach ends the scan, so the classes after the
                            // failing one are not triggered.
                            throw new RynsException(e, "Failed to load %s", c.getName());
                        }
                    });
        }
    }
}
