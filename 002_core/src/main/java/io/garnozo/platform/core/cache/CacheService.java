package io.garnozo.platform.core.cache;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

import java.util.function.Supplier;

/** A service for accessing {@link Cache}'s. */
public interface CacheService extends Service {
  /**
   * This is the type token under which the implementation is bound. get(RequestContext) resolves
   * the service through it.
   */
  public static final ServiceType<CacheService> BINDING_TYPE = ServiceType.of(CacheService.class);

  /** Shorthand for accessing this service from a request context. */
  public static CacheService get(RequestContext rc) {
    // Resolution is delegated entirely to Services. The outcome when nothing is bound depends on
    // Services, not on this interface. getOrAdd and get both take a Cache to select which cache is
    // read.
    return Services.get(rc, BINDING_TYPE);
  }

  /**
   * Fetches the {@link Cacheable} value referred to by this {@link CacheKey}. Adds the fetched
   * value to the cache if necessary.
   * 
   * @param cache The {@link Cache} to fetch from.
   * @param key The {@link CacheKey} to fetch.
   * @return The fetched {@link Cacheable}.
   */
  public <V extends Cacheable, K extends CacheKey<V>> V getOrAdd(final Cache cache, final K key);

  /**
   * Fetches the {@link Cacheable} value referred to by this {@link CacheKey}. Adds the fetched
   * value to the cache if necessary.
   * 
   * @param cache The {@link Cache} to fetch from.
   * @param key The {@link CacheKey} to fetch.
   * @return The fetched {@link Cacheable}.
   */
  public <V extends Cacheable, K extends CacheKey<V>> V getOrAdd(final Cache cache, final K key, final Supplier<V> valueSupplier);

  /**
   * Fetches the value associated to this {@link CacheKey}
   * 
   * @param cache The {@link Cache} to fetch from.
   * @param key The {@link CacheKey} to fetch.
   * @return The fetched {@link Cacheable}.
   */
  public <V extends Cacheable, K extends CacheKey<V>> V get(final Cache cache, final K key);
}
