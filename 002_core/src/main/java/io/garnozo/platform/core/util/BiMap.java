/*
 * Two-way lookup: a value by its key, or a key by its value.
 */
package io.garnozo.platform.core.util;

public interface BiMap<K, V> {
	
	V getValue(K key);
	
	K getKey(V value);

}
