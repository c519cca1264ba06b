/*
 * Turns JSON text into ResourceExternalMap records. getExternalResources parses the text and can
 * first descend a dot-separated path. An object then becomes one map, an array becomes one map per
 * element, and a primitive becomes one single-entry map keyed by the last path segment. Null or
 * empty input, a missing path segment, a JSON null, and malformed JSON all give null, and a syntax
 * error is logged first. Nested values are converted recursively by getValueFromJsonElement
 * together with jsonObjectToExternalResourceMap.
 */
package io.garnozo.platform.core.impl.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ResourceExternalMapUtils {
    private static final Logger LOGGER = Logger.getLogger(ResourceExternalMapUtils.class);

    private ResourceExternalMapUtils() {

    }

    public static ResourceExternal getExternalResource(String json) {
        // Picks one record from the converted list through findAny, or null when the list is
        // empty.
        return Optional2.ofNullSafe(getExternalResources(json)).map(l -> l.stream().findAny().orElse(null)).get();
    }

    public static List<ResourceExternal> getExternalResources(String json) {
        // With an empty path no descent happens and the whole parsed document is converted.
        return getExternalResources(json, "");
    }

    public static List<ResourceExternal> getExternalResources(String json, String externalResourcePath) {
        if (Strings.isNullOrEmpty(json)) {
            return null;
        }
        try {
            JsonElement je = JsonParser.parseString(json);

            // Example: the path "data.items" applied to {"data":{"items":[...]}} leaves the inner
            // array for the branches below.
            je = getNestedJsonElement(je, externalResourcePath);
            if (je == null) {
                return null;
            }
            if (je.isJsonObject()) {
                ResourceExternalMap resourceMap = jsonObjectToExternalResourceMap(je.getAsJsonObject());
                return Collections.singletonList(resourceMap);
            } else if (je.isJsonArray()) {
                List<ResourceExternal> externalResources = new ArrayList<>();
                for (JsonElement e : je.getAsJsonArray()) {
                    // Every array element must be a JSON object, because getAsJsonObject throws
                    // IllegalStateException on anything else and only JsonSyntaxException is
                    // caught here.
                    externalResources.add(jsonObjectToExternalResourceMap(e.getAsJsonObject()));
                }
                return externalResources;
            } else if (je.isJsonPrimitive()) {
                // Example: path "a.b" applied to {"a":{"b":5}} gives a single map with key "b" and
                // value "5".
                String[] path = externalResourcePath.split("\\.");
                String pKey = path[path.length - 1];
                ResourceExternalMap primitive = new ResourceExternalMap();
                primitive.setValue(pKey, je.getAsString());
                return Collections.singletonList(primitive);
            } else {
                return null;
            }
        } catch (JsonSyntaxException jse) {
            LOGGER.error(jse);
            return null;
        }
    }

    static JsonElement getNestedJsonElement(JsonElement je, String externalResourcePath) {
        if (!Strings.isNullOrEmpty(externalResourcePath)) {
            String[] pathToTargetObject = externalResourcePath.split("\\.");
            for (String level : pathToTargetObject) {
                // Every level but the last must resolve to a JSON object; an absent key gives null.
                if (je == null) {
                    return null;
                }
                je = je.getAsJsonObject().get(level);
            }
        }
        return je;
    }

    /**
     * Each entry keeps its key, and its value is converted recursively, so nested objects become
     * nested ResourceExternalMap instances.
     */
    static ResourceExternalMap jsonObjectToExternalResourceMap(JsonObject jo) {
        ResourceExternalMap map = new ResourceExternalMap();
        for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            map.put(key, getValueFromJsonElement(value));
        }
        return map;
    }

    static Object getValueFromJsonElement(JsonElement je) {
        if (je.isJsonObject()) {
            return jsonObjectToExternalResourceMap(je.getAsJsonObject());
        } else if (je.isJsonArray()) {
            JsonArray array = je.getAsJsonArray();
            List<Object> list = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                list.add(getValueFromJsonElement(element));
            }
            return list;
        } else if (je.isJsonNull()) {
            // A JSON null is stored as a null value under its key, not dropped from the map.
            return null;
        } else {
            JsonPrimitive p = je.getAsJsonPrimitive();
            // Numbers are kept as their JSON text rather than converted to a Java number type, so
            // 1.50 stays "1.50"; booleans become Boolean.
            if (p.isNumber()) {
                return p.getAsString();
            } else if (p.isBoolean()) {
                return p.getAsBoolean();
            } else {
                return p.getAsString();
            }
        }

    }
}
