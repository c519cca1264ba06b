/*
 * Routes cache reads through the cache's CacheProvider, after Optional2.ofNullSafeCast converts
 * the given Cache. The two getOrAdd overloads pass true as the provider's second argument, and
 * plain get passes false. Only the supplier overload hands a value supplier to the provider.
 */
package io.garnozo.platform.core.impl.cache;

import io.garnozo.platform.core.cache.Cache;
import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheProvider;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.cache.Cacheable;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Optional2;

import java.util.function.Supplier;

@ServiceBinding(service = "default", value = CacheService.class)
public class CacheServiceImpl implements CacheService {

    @Override
    public <V extends Cacheable, K extends CacheKey<V>> V  getOrAdd(Cache cache, K key) {
        // The explicit type arguments let the provider's generic get return V for this key type.
        return Optional2.ofNullSafeCast(cache, CacheProvider.class)
                .map(provider -> provider.<V, K>get(key, true))
                .get();
    }


    @Override
    public <V extends Cacheable, K extends CacheKey<V>> V getOrAdd(Cache cache, K key, Supplier<V> valueSupplier) {
        return Optional2.ofNullSafeCast(cache, CacheProvider.class)
                .map(provider-> provider.get(key, true, valueSupplier))
                .get();
    }

    @Override
    public <V extends Cacheable, K extends CacheKey<V>> V get(Cache cache, K key) {
        // Same path as getOrAdd, but with the flag set to false.
        return Optional2.ofNullSafeCast(cache, CacheProvider.class)
                .map(provider-> provider.<V, K>get(key, false))
                .get();

    }

}
