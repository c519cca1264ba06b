/*
 * A function of four arguments that returns one result.
 */
package io.garnozo.platform.core.util;

@FunctionalInterface
public interface Function4<A, B, C, D, R> {

	R apply(A a, B b, C c, D d);
}
