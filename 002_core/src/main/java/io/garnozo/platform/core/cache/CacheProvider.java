package io.garnozo.platform.core.cache;

import java.util.function.Supplier;

/**
 * Provider interface for fetching {@link Cacheable} entities.
 * 
 * See {@link Cache}, {@link CacheKey}, {@link CacheMap}, {@link CacheService} and
 * {@link Cacheable}.
 */
public interface CacheProvider {

  /**
   * Fetches the {@link V} associated to the provided {@link CacheKey}. Consults with
   * {@link CacheKey#newCacheable()} in the event that no cached value could be found.
   * 
   * @param key
   *          The {@link CacheKey} to fetch.
   * @param add
   *          Whether or not to add the new cache entry to the cache, if a new value had to be
   *          computed.
   * @return The {@link V} associated to the provided {@link CacheKey}.
   */
  public <V extends Cacheable, K extends CacheKey<V>> V get(K key, boolean add);

  /**
   * Fetches the {@link V} associated to the provided {@link CacheKey}. Consults with the provided
   * {@link Supplier} in the event that no cached value could be found.
   * 
   * @param key
   *          The {@link CacheKey} to fetch.
   * @param add
   *          Whether or not to add the new cache entry to the cache, if a new value had to be
   *          computed.
   * @param supplier
   *          The {@link Supplier} to consult in the event that no cache entry could be found for
   *          the provided {@link CacheKey}.
   * @return The {@link V} associated to the provided {@link CacheKey}.
   */
  public <V extends Cacheable, K extends CacheKey<V>> V get(K key, boolean add, Supplier<V> supplier);

}
