/*
 * Per-request context contract that exposes request ids, action, route, resource, tenant and
 * locale, serves as a cache, and can be logged and closed. Request attributes live in the
 * context's cache under REQUEST_ATTRIBUTES and are reached through getRequestAttributes.
 */
package io.garnozo.platform.core.request;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.cache.Cache;
import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheMap;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.environment.Tenant;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.util.Function3;
import io.garnozo.platform.core.util.Optional2;

import java.util.Locale;
import java.util.Map;

public interface RequestContext extends Cache, AutoCloseable, Loggable {

    /**
     * Its supplier creates an empty CacheMap when the attributes are first added.
     */
    CacheKey<CacheMap<String, Object>> REQUEST_ATTRIBUTES =
            CacheKey.withSupplier(RequestContext.class.getName() + ".attributes", CacheMap::new);

    static final String REQUEST_ID_KEY = "io.garnozo.platform.app.request.id";

    String getRequestId();

    String getOriginRequestId();

    Action getAction();

    Route getRoute();

    Resource getResource();

    Tenant getTenant();

    Locale getLocale();

    /**
     * Accepts a null context and then returns null.
     */
    static Tenant getTenantOrNull(RequestContext rc) {
        return rc == null ? null : rc.getTenant();
    }

    /**
     * Releases nothing by default, so closing a context in try-with-resources does nothing unless
     * an implementation overrides this.
     */
    @Override
    default void close() throws Exception {

    }

    @Override
    default String toLogString() {
        return getRequestId();
    }

    /**
     * With add set, CacheService.getOrAdd is applied to the context and attribute key, otherwise
     * CacheService.get; the CacheService is looked up for rc, and the resulting CacheMap is
     * unwrapped to its map.
     */
    static Optional2<Map<String, Object>> getRequestAttributes(RequestContext rc, boolean add) {
        Function3<CacheService, RequestContext, CacheKey<CacheMap<String, Object>>, CacheMap<String, Object>> func = add ?
                CacheService::getOrAdd : CacheService::get;
        return Optional2.ofNullSafe(CacheService.get(rc))
                .map(rc, REQUEST_ATTRIBUTES, func)
                .map(CacheMap::getValue);
    }

}
