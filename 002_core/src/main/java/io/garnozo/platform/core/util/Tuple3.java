package io.garnozo.platform.core.util;

/**
 * getA, getB and getC return the same values as a(), b() and c().
 */
public record Tuple3<A, B, C> (A a, B b, C c) {

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }

    public C getC() {
        return c;
    }
}
