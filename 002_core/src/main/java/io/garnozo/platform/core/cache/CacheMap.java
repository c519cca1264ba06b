package io.garnozo.platform.core.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * A general implementation of {@link Cacheable} that holds a map representing a cache entry.
 * 
 * See {@link Cache}, {@link CacheKey}, {@link Cacheable}, and {@link CacheService}.
 */
public class CacheMap<K, V> implements Cacheable {
  private final Map<K, V> value;

  public CacheMap() {
    // The default backing is a plain HashMap, which is unsynchronized and unordered.
    this(new HashMap<>());
  }

  /**
   * The given map is stored as-is, so the caller's reference and getValue share one map.
   */
  public CacheMap(final Map<K, V> map) {
    this.value = map;
  }

  public Map<K, V> getValue() {
    return value;
  }
}
