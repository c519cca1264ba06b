/*
 * Per-request statistics stored in a context cache under CACHE_KEY, whose supplier creates an
 * empty instance. Each Entry records one timed call with its type, success flag, and request and
 * response text. Entries can be appended only from this package.
 */
package io.garnozo.platform.core.request;

import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.Cacheable;

import java.util.ArrayList;
import java.util.List;

public class RequestStats implements Cacheable {

    public static final CacheKey<RequestStats> CACHE_KEY = CacheKey.withSupplier("io.garnozo.platform.request.stats", RequestStats::new);

    /**
     * Kept in insertion order; getEntries returns this list itself, so callers see later additions
     * and can change it.
     */
    private final List<Entry> entries = new ArrayList<>();

    void addEntry(Entry entry) {
        entries.add(entry);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Immutable value holder; every field is set once in the constructor.
     */
    public static class Entry {
        private final long duration;
        private final String requestType;
        private final boolean success;
        private final String requestData;
        private final String responseData;

        public Entry(long duration, String requestType, boolean success, String requestData, String responseData) {
            this.duration = duration;
            this.requestType = requestType;
            this.success = success;
            this.requestData = requestData;
            this.responseData = responseData;
        }

        public long getDuration() {
            return duration;
        }

        public String getRequestType() {
            return requestType;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getRequestData() {
            return requestData;
        }

        public String getResponseData() {
            return responseData;
        }
    }
}
