/*
 * Builds a debug snapshot of the running application. It collects RynsConfiguration fields,
 * environment variables, configured properties, JVM system properties and runtime memory figures
 * into sorted maps. If a file name is given it also adds that file's content. The three property
 * groups pass through getMaskedProperties, which hides values whose keys match the sensitive
 * fragments. The result is returned as one read-only map.
 */
package io.garnozo.platform.common.debug;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.IoUtils;
import io.garnozo.platform.core.util.Strings;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public interface ViewApplicationProperties {
    class In extends AbstractBuildable implements Input<Out> {
        public final InputType<In> TYPE = InputType.of(In.class);
        @Override public InputType<In> getInputType() {
            return TYPE;
        }

        public final StringParam file = new StringParam(this);
    }

    class Out {
        private final Map<String, Object> propertiesJson;

        Out(Map<String, Object> propertiesJson) {
            this.propertiesJson = propertiesJson;
        }

        Map<String, Object> getPropertiesJson() {
            return propertiesJson;
        }
    }

    @HandlerBinding(In.class)
    class Handler implements SimpleHandler<In, Out> {
        @Override public void doProcess(RequestContext rc, In in, Output.Buildable<Out> out) {
            // TreeMap orders the top-level keys alphabetically, which keeps the output stable
            // between calls.
            final Map<String, Object> respJson = new TreeMap<>();
            respJson.put("appName", RynsConfiguration.get().getAppName());
            respJson.put("appVersion", RynsConfiguration.get().getAppVersion());
            respJson.put("environmentName", RynsConfiguration.get().getEnvironmentName());
            respJson.put("hostName", RynsConfiguration.get().getHostName());
            respJson.put("propertyFiles", RynsConfiguration.get().getPropertyFiles());
            respJson.put("nodeKey", RynsConfiguration.get().getNodeKey());
            // Each source is masked separately, so one sensitive key shows as asterisks in every
            // group it appears in.
            respJson.put("environment", getMaskedProperties(System.getenv()));
            respJson.put("props", getMaskedProperties(RynsConfiguration.get().getProperties()));
            respJson.put("system", getMaskedProperties(System.getProperties()));
            respJson.put("runtime", getRuntime());
            // The file is looked up on the classpath or as a path only when a name is supplied, so
            // the common call does no I/O.
            if (!Strings.isNullOrEmpty(in.file)) {
                respJson.put("fileContent", IoUtils.fileContentFromClassPathOrPath(in.file.get()));
            }
            // Only the top-level map is wrapped unmodifiable; the nested maps built below stay
            // ordinary TreeMaps.
            out.body.set(new Out(Collections.unmodifiableMap(respJson)));
            out.addSuccessResponseCode(rc, in);
        }

        /**
         * Fragments matched against property keys with Strings.containsAnyIgnoreCase; a key that
         * matches gets its value replaced while the key itself stays visible.
         */
        private static final String[] SENSITIVE_PROP_KEYS = new String[] {
                "password",
                "secret",
                "private.key",
                "token",
                "api_key",
        };

        /**
         * Kept as a double so the divisions below give fractional megabytes, for example 268435456
         * bytes / 1048576 = 256.0 and 1572864 / 1048576 = 1.5.
         */
        private static final double BYTES_TO_MB = 1024 * 1024;

        /**
         * A null map yields an empty map. Keys are turned to strings with Strings.valueOrNull, and
         * entries whose key comes back null are dropped. Non-sensitive values are kept as the same
         * objects, not copied.
         */
        private static Map<String, Object> getMaskedProperties(Map<?, ?> properties) {
            Map<String, Object> maskedProps = new TreeMap<>();
            if (properties != null) {
                properties.forEach((k, v) -> {
                    final String key = Strings.valueOrNull(k);
                    if (key != null) {
                        final Object value;
                        if (Strings.containsAnyIgnoreCase(key, SENSITIVE_PROP_KEYS)) {
                            value = "******";
                        } else {
                            value = v;
                        }
                        maskedProps.put(key, value);
                    }
                });
            }
            return maskedProps;
        }

        private static Map<String, Object> getRuntime() {
            Map<String, Object> map = new TreeMap<>();
            Runtime runtime = Runtime.getRuntime();
            // Runtime.getRuntime() does not return null in standard Java, so this check does not
            // change the result.
            if (runtime != null) {
                map.put("availableProcessors", runtime.availableProcessors());
                map.put("totalMemory", runtime.totalMemory() / BYTES_TO_MB);
                map.put("freeMemory", runtime.freeMemory() / BYTES_TO_MB);
                map.put("maxMemory", runtime.maxMemory() / BYTES_TO_MB);
            }
            return map;
        }
    }

}
