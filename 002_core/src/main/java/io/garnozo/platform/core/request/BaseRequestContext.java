/*
 * Base request context that gives each request a composite id, carries its action, route,
 * resource, tenant and locale, and keeps its own map of cached values. Subclasses supply a
 * concrete Builder whose getRequestCounter yields the top-level counter. The constructor copies
 * the builder's fields and derives the id once. A child context built with a parent extends the
 * parent's counter with the parent's next sub-request number, so the ids of nested requests show
 * their ancestry.
 */
package io.garnozo.platform.core.request;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheProvider;
import io.garnozo.platform.core.cache.Cacheable;
import io.garnozo.platform.core.environment.AppNodeManager;
import io.garnozo.platform.core.environment.Tenant;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.util.Maps;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public abstract class BaseRequestContext implements RequestContext, CacheProvider {

    /**
     * Read once when the class loads; every request id begins with it.
     */
    private static final String APP_CODE = RynsConfiguration.get().getAppCode();
    /**
     * Filled lazily by nodeId() and shared by all contexts.
     */
    private static String NODE_ID;
    private final String requestId;
    private final String originRequestId;
    private final Map<CacheKey<?>, Cacheable> cache;
    private final Action action;
    private final Route route;
    private final Resource resource;
    private final Tenant tenant;
    /**
     * Top-level counter text from the builder, or the parent's counter plus a suffix for a
     * sub-request.
     */
    private final String requestCount;
    private final Locale locale;
    /**
     * Numbers the children of this context; each child takes the next value.
     */
    private final AtomicInteger subRequestCounter = new AtomicInteger();

    protected BaseRequestContext(final Builder<?> builder) {
        this.cache = new HashMap<>();
        this.originRequestId = builder.requestId;
        this.action = builder.action;
        this.route = builder.route;
        this.resource = builder.resource;
        this.tenant = builder.tenant;
        this.locale = builder.locale;
        // Only a parent that is a BaseRequestContext contributes to the counter; a null result
        // here sends the constructor to the builder's own counter.
        final var parentRequest = Optional2.ofNullSafeCast(builder.parentRC, BaseRequestContext.class).get();
        // Example: parent counter s5 gives children s5_1 then s5_2, and a child of s5_1 gets
        // s5_1_1; the builder's counter is not consumed for children.
        this.requestCount = parentRequest != null ?
                parentRequest.requestCount + "_" + parentRequest.subRequestCounter.incrementAndGet() :
                builder.getRequestCounter();
        // With app code app, node n1, counter s5 and origin abc the id is app|n1|s5|abc; with a
        // null or empty origin id it is app|n1|s5.
        final String origin = Strings.isNullOrEmpty(this.originRequestId) ? "" : "|" + originRequestId;
        this.requestId = String.format("%s|%s|%s%s", APP_CODE, nodeId(), this.requestCount, origin);
    }

    protected abstract static class Builder<T extends Builder<?>> {
        private String requestId;
        private Action action;
        private Route route;
        private Resource resource;
        private Tenant tenant;
        private RequestContext parentRC;
        private Locale locale;

        public T setRequestId(String requestId) {
            this.requestId = requestId;
            return thisBuilder();
        }

        public T setAction(Action action) {
            this.action = action;
            return thisBuilder();
        }

        public Builder<T> setRequestMapping(Route route) {
            this.route = route;
            return this;
        }

        public T setResource(Resource resource) {
            this.resource = resource;
            return thisBuilder();
        }

        public T setTenant(Tenant tenant) {
            this.tenant = tenant;
            return thisBuilder();
        }

        protected abstract T thisBuilder();

        public T setParent(RequestContext rc) {
            this.parentRC = rc;
            return thisBuilder();
        }

        protected abstract String getRequestCounter();

        public T setLocale(Locale locale) {
            this.locale = locale;
            return thisBuilder();
        }
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getOriginRequestId() {
        return originRequestId;
    }

    @Override
    public <V extends Cacheable, K extends CacheKey<V>> V get(K key, boolean newIfAbsent) {
        // When newIfAbsent is set, key.newCacheable is the supplier handed to getOrPut for a
        // missing entry; otherwise Utils.NULL is passed.
        return (V) Maps.getOrPut(cache, key, newIfAbsent ? key::newCacheable : Utils::NULL);
    }

    @Override
    public <V extends Cacheable, K extends CacheKey<V>> V get(K key, boolean newIfAbsent, Supplier<V> valueSupplier) {
        // The caller's supplier is used only when it is non-null and newIfAbsent is true; in every
        // other case this behaves like the two-argument get.
        return valueSupplier != null && newIfAbsent ? (V) Maps.getOrPut(cache, key, valueSupplier::get)
                : (V) Maps.getOrPut(cache, key, newIfAbsent ? key::newCacheable : Utils::NULL);
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public Route getRoute() {
        return route;
    }

    @Override
    public Resource getResource() {
        return resource;
    }

    @Override
    public Tenant getTenant() {
        return tenant;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    /**
     * Returns the stored id once it is non-null; when the node lookup gives null or empty, this
     * call returns TBD.
     */
    private static String nodeId() {
        if (NODE_ID != null) return NODE_ID;
        NODE_ID = Optional2.ofNullSafe(AppNodeManager.currentAppNode(null))
                .map(Resource::getId).get();
        return Utils.isNullOrEmpty(NODE_ID) ? "TBD" : NODE_ID;
    }
}
