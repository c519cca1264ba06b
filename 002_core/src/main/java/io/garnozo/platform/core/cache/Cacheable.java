package io.garnozo.platform.core.cache;

/**
 * Represents a cached entity.
 * 
 * <p>
 * See {@link Cache}, {@link CacheKey}, {@link CacheMap}, and {@link CacheService}.
 */
public interface Cacheable {}
