/*
 * Source of named request values; the two-argument getValue delegates with a null Param, and EMPTY
 * answers null for every name.
 */
package io.garnozo.platform.core.request;

import io.garnozo.platform.core.buildable.Param;

@FunctionalInterface
public interface RequestData {
    default <T> T getValue(RequestContext rc, String name) {
        return getValue(rc, name, null);
    }

    <T> T getValue(RequestContext rc, String name, Param<T> param);

    RequestData EMPTY = new RequestData() {
        @Override
        public <T> T getValue(RequestContext rc, String name, Param<T> param) {
            return null;
        }
    };

}
