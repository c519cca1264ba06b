/*
 * Like java.util.function.Consumer, but takes three arguments and returns nothing.
 */
package io.garnozo.platform.core.util;

@FunctionalInterface
public interface Consumer3<A, B, C> {

	void accept(A a, B b, C c);

}
