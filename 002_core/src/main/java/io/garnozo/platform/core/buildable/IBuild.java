/*
 * Generic contract whose build() produces a T, with no built-state tracking.
 */
package io.garnozo.platform.core.buildable;

public interface IBuild<T> {
    T build();
}
