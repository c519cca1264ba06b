/*
 * Adds reverse lookup to a wrapped map, which is held without copying, so later changes to that
 * map are visible.
 */
package io.garnozo.platform.core.util;

import java.util.Map;
import java.util.Objects;

public class SimpleBiMap<K, V> implements BiMap<K, V> {

    private final Map<K, V> map;

    public SimpleBiMap(Map<K, V> map) {
        this.map = map;
    }

    @Override
    public V getValue(K k) {
        return map.get(k);
    }

    /**
     * Linear scan in iteration order: first matching key, or null when absent.
     */
    @Override
    public K getKey(V v) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), v)) return entry.getKey();
        }
        return null;
    }
}
