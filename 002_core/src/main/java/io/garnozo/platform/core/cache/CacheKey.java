package io.garnozo.platform.core.cache;

import io.garnozo.platform.core.util.Utils;

import java.util.function.Supplier;

/**
 * Represents a Cache Key for a cached entity. Implementing this interface serves to indicate that
 * the provided name and value are used for cache lookups.
 * 
 * See {@link Cache}, {@link Cacheable}, {@link CacheMap}, and {@link CacheService}.
 */
public interface CacheKey<V extends Cacheable> {
  String getName();
  V newCacheable();

  public static <V extends Cacheable> CacheKey<V> withName(final String name) {
    // No supplier is given, so newCacheable has nothing of its own to call. Callers wanting a
    // value on a miss should use the Supplier-taking overloads.
    return new Impl<>(name, null);
  }

  public static <V extends Cacheable> CacheKey<V> withSupplier(final String name, final Supplier<V> supplier) {
    return new Impl<>(name, supplier);
  }

  class Impl<V extends Cacheable> implements CacheKey<V> {
    private final Supplier<V> supplier;
    private final String name;

    public Impl(final String name, final Supplier<V> supplier) {
      this.name = name;
      this.supplier = supplier;
    }

    @Override
    public V newCacheable() {
      // The supplier is null for keys built by withName. It is handed to Utils.supplyOrNull
      // unchanged.
      return Utils.supplyOrNull(this.supplier);
    }

    @Override
    public String getName() {
      return this.name;
    }
  }
}
