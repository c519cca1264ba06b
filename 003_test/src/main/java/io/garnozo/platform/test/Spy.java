/*
 * Mock whose wrapped object is a Mockito spy of a real instance, so unstubbed calls run the real
 * methods.
 */
package io.garnozo.platform.test;

import org.mockito.Mockito;

public class Spy<S> extends Mock<S> {

    private Spy(S spyObject) {
        super(Mockito.spy(spyObject));
    }

    // =========================
    // Factory Methods
    // =========================

    public static <S> Spy<S> of(S spy) {
        return new Spy<>(spy);
    }

}
