package io.garnozo.platform.core.impl.logging;

import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.cache.Cacheable;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.logging.UserTraceConfig;
import io.garnozo.platform.core.logging.UserTraceConfigManager;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.Optional2;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class that conditionally adds diagnostic logging to an application request, based on if the
 * {@link UserTraceConfig} for the authenticated {@link User} is enabled (via {@link UserTraceConfigManager#getUserTraceConfig(RequestContext, User)}.
 * The resolved configuration is stored in the request cache (via {@link #CACHE_KEY}) and tracing is only enabled
 * as long as the {@link UserTraceConfig#getExpiresAt()} is after {@link Date#Date()}.
 *
 * <p>This behavior is enabled based on the {@link AppConfig} key {@code io.garnozo.platform.init.logging.trace.enabled} which defaults to
 * {@code false} requiring manual configuration to activate. In the {@code dev_local} environment trace statements are
 * always written at debug level.
 *
 * <p><b>Common Use Case:</b>
 * <ol>
 *     <li>User A wants to see the trace log statements visited by his requests.</li>
 *     <li>Via another management interface or via IOH {@code io.garnozo.platform.core.logging.UserTraceConfigSet}, the property {@link UserTraceConfig#getExpiresAt()}
 *     is set on the User's (A) {@link UserTraceConfig} record.</li>
 *     <li>User A makes a request and now all trace statements receive visibility via {@link Logger#info}.</li>
 *     <li>The feature continues for all requests until the expiration date/time and reverts automatically back to default behavior.</li>
 * </ol>
 */
class TraceLog {
    /**
     * Holds the ids of requests whose trace configuration is being resolved. An id is added and
     * removed within newTraceConfig only.
     */
    private static final Set<String> LOCK = ConcurrentHashMap.newKeySet();
    static final TraceLog NO_OP = new TraceLog() {
        @Override
        void trace(RequestContext rc, Logger logger, String message, Object... arguments) {
            // No Op.
        }
    };

    static final TraceLog DEV_LOCAL_TRACE = new TraceLog() {
        @Override
        void trace(RequestContext rc, Logger logger, String message, Object... arguments) {
            logger.debug(rc, "[TRACE]" + message, arguments);
        }
    };
    static final TraceLog TRACE_LOG = new TraceLog();
    public static final CacheKey<TraceConfig> CACHE_KEY = CacheKey.withName("io.garnozo.platform.request.trace.log");
    private static final AppConfig<Boolean> TRACE_ENABLED = AppConfig.getBoolean(true, "io.garnozo.platform.init.logging.trace.enabled", false);

    /**
     * The environment check runs first, so in dev_local neither the enabled flag nor any per-user
     * record is consulted. The name comparison ignores case.
     */
    static TraceLog getTraceLog() {
        if("dev_local".equalsIgnoreCase(RynsConfiguration.get().getEnvironmentName())) {
            return DEV_LOCAL_TRACE;
        }
        return TRACE_ENABLED.get() ? TRACE_LOG : NO_OP;
    }

    /**
     * Without a request context nothing is logged, since both the cache and the user lookup need
     * one. A message reaches info level only when this request's resolved config is enabled.
     */
    void trace(RequestContext rc, Logger logger, String message, Object... arguments) {
        if(rc == null) {
            return;
        }
        TraceConfig traceConfig = getTraceConfig(rc);
        if(traceConfig.isEnabled(logger.getLoggerName())) {
            logger.info(rc, "[TRACE]" + message, arguments);
        }
    }

    /**
     * A cached config is reused as is. Its expiry was evaluated when it was built, so it stays
     * enabled while cached even if expiresAt passes in the meantime.
     */
    private TraceConfig getTraceConfig(RequestContext rc) {
        TraceConfig config = CacheService.get(rc).get(rc, CACHE_KEY);
        if(config != null) {
            return config;
        }
        return newTraceConfig(rc);
    }

    private TraceConfig newTraceConfig(RequestContext rc) {
        String requestId = rc.getRequestId();
        // Guards against re-entry while the configuration for this request is being resolved
        if(LOCK.contains(requestId)) {
            // A nested call for the same request gets NOOP, so trace statements issued while the
            // configuration is resolved are dropped.
            return TraceConfig.NOOP;
        }
        LOCK.add(requestId);
        // A missing manager or user record resolves to NOOP. The result is cached, so the lookup
        // runs once per cache entry.
        TraceConfig newTraceConfig = CacheService.get(rc).getOrAdd(rc, CACHE_KEY, () ->
            Optional2.ofNullSafe(rc)
               .map(UserTraceConfigManager::get)
               .map(rc, getTracingUser(rc), UserTraceConfigManager::getUserTraceConfig)
               .map(TraceConfig::new)
               .orElse(TraceConfig.NOOP)
        );
        // After removal, later calls in the same request find the cached entry instead of
        // resolving again.
        LOCK.remove(requestId);
        return newTraceConfig;
    }

    /**
     * Never returns null. An unauthenticated request is looked up as User.NONE.
     */
    User getTracingUser(RequestContext rc) {
        User user = AuthenticationService.getAuthenticatedUser(rc);
        return user != null ? user : User.NONE;
    }

    /**
     * Enabled is fixed at construction: true only when expiresAt is present and strictly after the
     * current time. The type argument is ignored.
     */
    static class TraceConfig implements Cacheable {
        /**
         * Built with no user config, and overrides isEnabled so it always reports disabled.
         */
        private static final TraceConfig NOOP = new TraceConfig(null) {
            @Override
            boolean isEnabled(String type) {
                return false;
            }
        };
        private final boolean isEnabled;
        TraceConfig(UserTraceConfig userTraceConfig) {
            isEnabled = Optional2.ofNullSafe(userTraceConfig)
            .map(UserTraceConfig::getExpiresAt)
            .map(d -> d.after(new Date()))
            .orElse(false);
        }
        boolean isEnabled(String type) {
            return isEnabled;
        }
    }
}
