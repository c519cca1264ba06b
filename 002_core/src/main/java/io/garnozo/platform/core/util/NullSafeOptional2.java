/*
 * Variant of Optional2 returned by Optional2.ofNullSafe. It swallows NullPointerException from
 * supplied functions and consumers, turning them into an empty result, and keeps every derived
 * wrapper null-safe.
 */
package io.garnozo.platform.core.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

class NullSafeOptional2<A> extends Optional2<A> {

    /**
     * Single shared empty instance; it holds no value, so the unchecked casts in nullSafeMapper
     * and empty hold for any type parameter.
     */
    private final static NullSafeOptional2<?> NULL = new NullSafeOptional2<>(null);

    static <A> NullSafeOptional2<A> nullSafeMapper(A a) {
        if (a == null) {
            return (NullSafeOptional2<A>) NULL;
        }
        return new NullSafeOptional2<>(a);
    }

    private NullSafeOptional2(A a) {
        super(a);
    }

    @Override
    protected <B> NullSafeOptional2<B> newOptional2(B a) {
        return nullSafeMapper(a);
    }

    @Override
    protected NullSafeOptional2<A> empty() {
        return (NullSafeOptional2<A>) NULL;
    }

    @Override
    protected <R> R evalSupply(Supplier<R> supplier) {
        try {
            return super.evalSupply(supplier);
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    protected void evalConsumer(Consumer<A> consumer) {
        try {
            super.evalConsumer(consumer);
        } catch (NullPointerException ignored) {
            // NOP
        }
    }

    @Override
    protected <R> Optional<R> optional(R value) {
        // ofNullable lets optionalApply return Optional.empty for a null result, where the base
        // class would throw.
        return Optional.ofNullable(value);
    }
}
