/*
 * Map-valued Param whose one-argument form passes no config, so Param falls back to its empty
 * config. put and putAll copy the current map into a new HashMap, change the copy and set it; put
 * returns the key's previous value.
 */
package io.garnozo.platform.core.buildable;

import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class MapParam<K, V> extends Param<Map<K, V>> {

    public MapParam(Buildable buildable) {
        this(buildable, null);
    }

    public MapParam(Buildable buildable, ParamConfig<Map<K, V>> paramConfig) {
        super(buildable, paramConfig);
    }

    public V put(K k, V v) {
        Map<K, V> map = new HashMap<>(getOrNew());
        V previous = map.put(k, v);
        set(map);
        return previous;
    }

    public void putAll(Map<K, V> values) {
        Map<K, V> map = new HashMap<>(getOrNew());
        map.putAll(values);
        set(map);
    }

    /**
     * When get() is null, an empty HashMap is stored first and then returned.
     */
    private Map<K, V> getOrNew() {
        return Utils.supplyFirstNonNull(
                this::get,
                () -> Optional2.of(new HashMap<K, V>())
                        .accept(this::set)
                        .get()
        );
    }


}
