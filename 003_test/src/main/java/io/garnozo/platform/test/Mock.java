/*
 * Wraps a Mockito mock that is built from a class, optional settings or an answer, or taken from
 * an existing object, and offers chained stubbing in which a lambda picks the method to stub. Each
 * doReturn or doAnswer hands the lambda the stubber from Mockito's doReturn(...).when(mock) or
 * doAnswer(...).when(mock). The one call the lambda makes on it is the call being stubbed, with
 * arguments matched as written in that call.
 */
package io.garnozo.platform.test;

import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.util.Strings;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.mockito.MockSettings;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

public class Mock<M> {

    private final M mock;

    private Mock(Class<M> mockClass, Answer<?> answer) {
        this(Mockito.mock(mockClass, answer));
    }

    private Mock(Class<M> mockClass, MockSettings mockSettings) {
        this(Mockito.mock(mockClass, mockSettings));
    }

    private Mock(Class<M> mockClass) {
        this(Mockito.mock(mockClass));
    }

    /**
     * Package-private so that Spy can pass in an object that is already spied.
     */
    Mock(M mockObject) {
        mock = mockObject;
    }

    // =========================
    // Factory Methods
    // =========================

    public static <M> Mock<M> of(M mock) {
        return new Mock<>(mock);
    }

    public static <M> Mock<M> of(Class<M> mockClass) {
        return new Mock<>(mockClass);
    }

    public static <R extends Resource> Mock<R> mockResource(Class<R> resourceClass) {
        // A random UUID serves as the id when none is given.
        return mockResource(resourceClass, Strings.randomUUID());
    }

    public static <R extends Resource> Mock<R> mockResource(Class<R> resourceClass, String resourceId) {
        Mock<R> mock = new Mock<>(resourceClass);
        mock.doReturn(Resource::getId, resourceId);
        return mock;
    }

    public static <M> Mock<M> of(Class<M> mockClass, MockSettings mockSettings) {
        return new Mock<>(mockClass, mockSettings);
    }

    public static <M> Mock<M> of(Class<M> mockClass, Answer answer) {
        return new Mock<>(mockClass, answer);
    }

    // =========================
    // Instance Methods
    // =========================

    public M get() {
        return mock;
    }

    public <R> Mock<M> doReturn(Function<M, R> function, R returnValue) {
        function.apply(Mockito.doReturn(returnValue).when(mock));
        return this;
    }

    public <R> Mock<M> doReturn(Function<M, R> function, R returnValue, Predicate<InvocationOnMock> predicate) {
        // The predicate is checked on every invocation, and when it is false the stub returns null
        // rather than the default answer or the real method.
        function.apply(Mockito.doAnswer(inv -> predicate.test(inv) ? returnValue : null).when(mock));
        return this;
    }

    public <R> Mock<M> doAnswer(Function<M, R> function, Answer answer) {
        function.apply(Mockito.doAnswer(answer).when(mock));
        return this;
    }

    /**
     * Overload for void methods, since a lambda that calls a void method cannot serve as a
     * Function.
     */
    public Mock<M> doAnswer(Consumer<M> function, Answer answer) {
        function.accept(Mockito.doAnswer(answer).when(mock));
        return this;
    }
}
