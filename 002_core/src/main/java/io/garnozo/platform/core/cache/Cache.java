package io.garnozo.platform.core.cache;

/**
 * Identifies a cache that {@link CacheService} fetches {@link Cacheable} values from.
 * 
 * See {@link Cacheable}, {@link CacheKey}, {@link CacheMap}, and {@link CacheService}.
 */
public interface Cache {}
