/*
 * Loads the application definitions for the running app from a JSON file into ALL when the
 * interface initialises. The file name joins the resource type id and the configured app name.
 * Each JSON object that has an id becomes a builder, made by ApplicationImpl.builder by default.
 * Each of the object's other keys is applied to that builder as a setter through reflection, and
 * the builder is added to the collector. The generic overload lets other code fill a collector of
 * another type from the same file.
 */
package io.garnozo.platform.core.impl.application;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.buildable.IBuild;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.loader.LoadOnStartup;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Files;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.SetCollector;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

@LoadOnStartup
public interface Applications {

    ResourceType RT = ResourceTypes.APPLICATION;

    SetCollector<Application> ALL = Optional2.ofNullSafe(new SetCollector<Application>())
            .accept(Applications::loadFromFile)
            .get();

    /**
     * The body is empty, but calling this static method still forces the interface to initialise,
     * which fills ALL.
     */
    static void init() {

    }

    static void loadFromFile(SetCollector<Application> collector) {
        loadFromFile(collector, ApplicationImpl::builder);
    }

    static <T> void loadFromFile(SetCollector<T> collector, Function<String, IBuild<T>> builderFunc) {
        // If RT.getId() returns R and the app name is demo, this reads "R-demo.json".
        var fileName = String.format("%s-%s.json", RT.getId(), RynsConfiguration.get().getAppName());
        var logger = Logger.getLogger(Applications.class);
        var json = Files.LOCAL_OR_CP.getContent(fileName);
        // When no content is found, the reported size is 0.
        logger.info("loading applications form file: %s, fileSize: %d", fileName, json != null ? json.length() : 0);
        List<Map<String, Object>> jsonObjects = JsonUtils.fromJsonString(json, List.class);

        // A missing file, or one that parses to no objects, leaves the collector empty.
        if (!Utils.isNullOrEmpty(jsonObjects)) {
            for (var jsonObject : jsonObjects) {
                var id = Strings.valueOrNull(jsonObject.get("id"));
                // Objects without an id, or with an empty one, are skipped entirely.
                if (Strings.isNullOrEmpty(id)) continue;
                // With the default builder function, an id in the reserved numeric range throws
                // here. That exception aborts initialisation of this interface.
                var builder = builderFunc.apply(id);
                for (var entry : jsonObject.entrySet()) {
                    if ("id".equals(entry.getKey())) continue;
                    // For {"id":"200","name":"X","slug":"x"}, the loop calls the builder's setters
                    // for name and slug by reflection, using the values X and x.
                    ReflectUtils.invokeSetter(builder, entry.getKey(), entry.getValue());
                }
                collector.add(builder);
            }
        }
    }

}
