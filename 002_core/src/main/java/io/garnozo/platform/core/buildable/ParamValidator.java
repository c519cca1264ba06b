/*
 * Single-method check of a value against its context and owning Buildable.
 */
package io.garnozo.platform.core.buildable;

@FunctionalInterface
public interface ParamValidator<T> {
    boolean validate(io.garnozo.platform.core.request.RequestContext rc, T t, Buildable buildable);
}
