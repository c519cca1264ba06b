/*
 * Holds one test context's binding implementations in a HashMap keyed by binding type, with plain
 * lookup and get-or-add. Its builder names each context from one counter shared across the JVM.
 */
package io.garnozo.platform.test;

import io.garnozo.platform.core.request.BaseRequestContext;
import io.garnozo.platform.core.request.TestRequestContext;
import io.garnozo.platform.core.util.BiBindingType;
import io.garnozo.platform.core.util.Maps;
import io.garnozo.platform.core.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * The Mockable implementation of RequestContext for tests. It is a simple in-memory store of binding
 * implementations.
 */
public class MockableRequestContext extends BaseRequestContext implements TestRequestContext {

    private final Map<BiBindingType<?, ?>, Object> bindings = new HashMap<>();

    /**
     * Package-private, so tests get instances through BaseTest or BaseTestCase.
     */
    MockableRequestContext() {
        this(new Builder());
    }

    MockableRequestContext(Builder builder) {
        super(builder);
    }

    public <I, T> I getBindingImpl(BiBindingType<I, T> bindingType) {
        // Returns null when nothing is stored for the binding type.
        return Utils.castOrNull(bindings.get(bindingType));
    }

    @SuppressWarnings("unchecked")
    public <I, T> I addOrGetBinding(BiBindingType<I, T> bindingType, Supplier<I> implSupplier) {
        return Utils.castOrNull(Maps.getOrPut(bindings, bindingType, implSupplier));
    }

    // =========================
    // Builder Methods
    // =========================

    @SuppressWarnings("unchecked")
    private static class Builder extends BaseRequestContext.Builder<Builder> {

        /**
         * Static, so numbering runs across every context in the JVM: the first context built gets
         * "m1", the next "m2", and so on.
         */
        private static final AtomicInteger REQUEST_COUNTER = new AtomicInteger();

        @Override
        protected Builder thisBuilder() {
            return this;
        }

        /**
         * Generates a sequential request counter prefixed with "m".
         */
        protected String getRequestCounter() {
            return "m" + REQUEST_COUNTER.incrementAndGet();
        }
    }
}
