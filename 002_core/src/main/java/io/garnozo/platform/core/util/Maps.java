package io.garnozo.platform.core.util;

import java.util.Map;
import java.util.function.Supplier;

public interface Maps {

    /**
     * Returns the value stored for the key, or puts and returns the supplier's value. Get-then-put
     * rather than computeIfAbsent, because suppliers may re-enter the same map. A null value is not
     * stored, and a null map just yields the supplier's value.
     */
    static <K, V> V getOrPut(Map<K, V> map, K key, Supplier<? extends V> supplier) {
        if (map == null) {
            return supplier.get();
        }
        V value = map.get(key);
        if (value == null) {
            value = supplier.get();
            if (value != null) {
                map.put(key, value);
            }
        }
        return value;
    }
}
