/*
 * Collects the log fields for one request. getOrAdd keeps a single instance in the request's cache
 * under CACHE_KEY, so every caller in a request adds to the same object. add accumulates counters,
 * set stores plain values as strings, and append joins Loggable strings with a pipe.
 */
package io.garnozo.platform.core.logging;

import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.cache.Cacheable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Numbers;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public final class AppRequestLog implements Cacheable, Loggable {

    /**
     * A TreeMap ordered by LogField.compareTo, so getLogValues yields values in ascending field
     * order. Two fields with equal order count as one key, and the later write replaces the
     * earlier one.
     */
    private final Map<LogField, Object> values = new TreeMap<>();

    public Collection<Object> getLogValues() {
        return values.values();
    }

    public static final CacheKey<AppRequestLog> CACHE_KEY = CacheKey.withSupplier(AppRequestLog.class.getName(), AppRequestLog::new);

    public static AppRequestLog getOrAdd(RequestContext rc) {
        return CacheService.get(rc).getOrAdd(rc, AppRequestLog.CACHE_KEY);
    }

    public void add(LogField field, int inc) {
        Object value = values.get(field);
        // A zero increment on an absent field stores 0 so the field still shows up. Otherwise the
        // current value is converted with Numbers.parseIntegerOrZero and inc is added.
        if (inc == 0 && value == null) {
            values.put(field, inc);
        } else {
            values.put(field, Numbers.parseIntegerOrZero(value) + inc);
        }
    }

    public void add(LogField field, long inc) {
        Object value = values.get(field);
        if (inc == 0 && value == null) {
            values.put(field, inc);
        } else {
            values.put(field, Numbers.parseLongOrZero(value) + inc);
        }
    }

    public void set(LogField field, Object value) {
        // String.valueOf turns a null value into the string "null". A Loggable argument resolves
        // to the overload below.
        values.put(field, String.valueOf(value));
    }

    public void set(LogField field, Loggable loggable) {
        // Stores whatever toLogString returns, which may be null.
        values.put(field, Loggable.logStringOrNull(loggable));
    }

    public void append(LogField field, Loggable loggable) {
        Object value = values.get(field);
        String log = Loggable.logStringOrNull(loggable);
        // A null log string leaves the field untouched. An existing value is joined with a pipe,
        // so "a" followed by "b" gives "a|b".
        if (log != null) {
            if (value == null) {
                values.put(field, log);
            } else {
                values.put(field, value + "|" + log);
            }
        }
    }
}
