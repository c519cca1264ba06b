/*
 * A function of three arguments; applyOrNull returns null instead of calling a null function.
 */
package io.garnozo.platform.core.util;

@FunctionalInterface
public interface Function3<A, B, C, R> {
	
	R apply(A a, B b, C c);
	
	static <A, B, C, R> R applyOrNull(Function3<A, B, C, R> function3, A a, B b, C c) {
		return function3 == null ? null : function3.apply(a, b, c);
	}

}
