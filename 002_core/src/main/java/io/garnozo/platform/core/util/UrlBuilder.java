/*
 * Assembles a path plus query string: addQueryParam collects encoded name/value pairs into a map,
 * and build or toString joins them onto the path.
 */
package io.garnozo.platform.core.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UrlBuilder  {

    private final Map<String, String> queryParams = new HashMap<>();
    private String path;
    public UrlBuilder () {};

    public UrlBuilder(String path) {
        this.path = path;
    }

    public String build() {
        final StringBuilder builder = new StringBuilder();
        if (!Strings.isNullOrEmpty(this.path)) {
            builder.append(path);
        }

        // The separator is & when the path already holds a query, so path /a?x=1 with b=2 gives
        // /a?x=1&b=2. Parameter order follows HashMap iteration.
        if (!Utils.isNullOrEmpty(queryParams)) {
            builder.append(path != null && path.contains("?") ? "&" : "?");
            AtomicInteger counter = new AtomicInteger(0);
            queryParams.forEach((k, v) -> builder.append(counter.incrementAndGet() == 1 ? "" : "&")
                    .append(k)
                    .append("=")
                    .append(v));
        }
        return builder.toString();
    }

    public UrlBuilder addQueryParam(String name, Object value) {
        String strValue = Strings.valueOrNull(value);
        // A pair with a null or empty name or value is dropped, and a repeated name replaces the
        // earlier value.
        if (!Strings.isAnyNullOrEmpty(name, strValue)) {
            queryParams.put(name, Strings.urlEncodeOrNull(strValue));
        }
        return this;
    }

    public UrlBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public String toString() {
        return build();
    }

}
