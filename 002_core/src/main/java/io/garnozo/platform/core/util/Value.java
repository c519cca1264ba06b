/*
 * Holds a value for lazy reading. get(RequestContext) defaults to plain get, and of wraps a
 * constant.
 */
package io.garnozo.platform.core.util;

import io.garnozo.platform.core.request.RequestContext;

public interface Value<T> {

    Value<?> NULL = () -> null;

    T get();

    default T get(RequestContext rc) {
        return get();
    }

    static <T> Value<T> of(T t) {
        return () -> t;
    }
}
