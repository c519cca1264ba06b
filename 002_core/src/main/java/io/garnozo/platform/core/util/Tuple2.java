/*
 * Immutable pair whose getA and getB return the a and b components.
 */
package io.garnozo.platform.core.util;

public record Tuple2<A, B> (A a, B b) {

    public static final Tuple2<?,?> NULL = new Tuple2<>(null, null);
    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }
}
