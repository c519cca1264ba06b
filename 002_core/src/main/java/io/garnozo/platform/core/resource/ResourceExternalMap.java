/*
 * Keeps external values as a tree of maps built from JSON, where a group such as "a.b" names
 * nested maps. Reads and writes walk the group path through getMap, which creates missing maps on
 * the way. get wraps any plain nested Map it returns into a ResourceExternalMap and stores it
 * back, so the path walk can descend into it. getValue(absolutePath) first tries the whole path as
 * one top-level key, then splits it at the last dot into a group and a name.
 */
package io.garnozo.platform.core.resource;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ResourceExternalMap extends HashMap<String, Object> implements ResourceExternal
{

    public static ResourceExternal parse(Object obj)
    {
        // A Gson JsonElement is read directly; any other object is turned into its string form and
        // parsed through JsonUtils.fromJsonStringOrNull, and a null object gives null.
        if(obj instanceof JsonElement)
        {
            return new Gson().fromJson((JsonElement)obj, ResourceExternalMap.class);
        }
        return Optional2.ofNullSafe(Strings.valueOrNull(obj)).map(s -> JsonUtils.fromJsonStringOrNull(s, ResourceExternalMap.class)).get();
    }

    /**
     * Raw param values go through parse, so both JSON elements and JSON text are accepted.
     */
    public static final ParamConfig<ResourceExternal> PARAM_CONFIG = new ParamConfig.Builder<ResourceExternal>().setTypeClass(ResourceExternal.class).setParser((c, o) -> parse(o)).setBindHint("_payload").build();


    public ResourceExternalMap()
    {
        super();
    }

    public ResourceExternalMap(Map<String, Object> m)
    {
        super(m);
    }


    public Object setValue(String name, Object value)
    {
        return setValue(null, name, value);
    }

    public Object setValue(String group, String name, Object value)
    {
        // Returns whatever was stored under name before, as put does; when getMap gives no map for
        // the group, nothing is written and null is returned.
        return Utils.evalOfNullable(() -> getMap(group)).map(m -> m.put(name, value)).orElse(null);
    }


    @Override
    public Object getValue(String group, String name)
    {
        // Reads also go through getMap, so reading a missing group creates empty maps along its
        // path.
        return Utils.supplyOrElse(() -> getMap(group).get(name), null);
    }


    @Override
    public Object get(Object k)
    {
        Object value = super.get(k);
        // A plain nested Map, such as a nested JSON object, is copied into a ResourceExternalMap
        // and stored back under the key's string form; values already of that type, and non-map
        // values, are returned as they are.
        if(value instanceof Map && !(value instanceof ResourceExternalMap))
        {
            ResourceExternalMap map = new ResourceExternalMap((Map)value);
            this.put(Strings.valueOrNull(k), map);
            return map;
        }
        return value;
    }

    private ResourceExternalMap getMap(String group)
    {
        // A null group means the top level; "a.b" splits into ["a", "b"], and an empty string
        // splits into one empty segment, naming a child under the empty key.
        String[] pathTree = group != null ? group.split("\\.") : null;
        return get(pathTree, 0);
    }

    private ResourceExternalMap get(String[] pathTree, int index)
    {
        ResourceExternalMap map = this;
        // Walks from pathTree[index] to the end, creating missing steps with addNew and stopping
        // with null at a step that holds a non-map value. Example: with {a:{b:1}}, group "a" gives
        // the map {b:1}, "a.b" gives null because 1 is not a map, and "a.c" adds an empty map
        // under c and returns it.
        if(pathTree != null && pathTree.length > index)
        {
            for(int i = index; pathTree.length > i; i++)
            {
                String path = pathTree[i];
                Object childMap = map.get(path);
                if(childMap != null)
                {
                    if(childMap instanceof ResourceExternalMap)
                    {
                        map = (ResourceExternalMap)childMap;
                    }
                    else
                    {
                        return null;
                    }
                }
                else
                {
                    map = map.addNew(path);
                }
            }
        }
        return map;
    }

    /**
     * Synchronized on this map and using putIfAbsent, so a value already under path is kept: an
     * existing ResourceExternalMap is reused, and any other value gives null.
     */
    private synchronized ResourceExternalMap addNew(String path)
    {
        ResourceExternalMap newMap = new ResourceExternalMap();
        Object existing = this.putIfAbsent(path, newMap);
        if(existing == null)
        {
            return newMap;
        }
        else if(existing instanceof ResourceExternalMap)
        {
            return (ResourceExternalMap)existing;
        }
        return null;
    }

    @Override
    public Object getValue(String absolutePath)
    {
        // The whole path is tried first as one top-level key, so a key that itself contains dots,
        // such as "x.y", wins over the nested lookup.
        Object value = getValue(null, absolutePath);
        if(value != null)
        {
            return value;
        }
        // Otherwise the path splits at the last dot, so "a.b.c" becomes group "a.b" and name "c";
        // a path without a dot keeps a null group and the same name, repeating the first lookup.
        Optional<String> oPath = Optional.ofNullable(absolutePath);
        String group = oPath.filter(s -> s.contains(".")).map(s -> s.substring(0, s.lastIndexOf("."))).orElse(null);
        String name = oPath.filter(s -> s.contains(".")).map(s -> s.substring(s.lastIndexOf(".") + 1)).orElse(absolutePath);
        return getValue(group, name);
    }

}
