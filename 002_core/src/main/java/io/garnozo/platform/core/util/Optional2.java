/*
 * Wraps a possibly null value and applies functions, consumers and fallbacks to it, returning
 * wrappers or plain values. The protected hooks newOptional2, empty, evalSupply, evalConsumer and
 * optional decide how results are wrapped and how failures behave; NullSafeOptional2 overrides
 * them to absorb NullPointerException. Unlike java.util.Optional, apply, map and accept do not
 * skip an empty wrapper: the function or consumer is still called with null, and a null result
 * becomes the shared empty instance.
 */
package io.garnozo.platform.core.util;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class Optional2<A> implements Value<A> {

    @Override
    public A get() {
        // May return null; isPresent tells whether it will.
        return a;
    }

    /**
     * Shared empty instance returned by of(null) and by the base empty hook.
     */
    private static final Optional2<?> NULL = new Optional2<>(null);

    public static <T> Optional2<T> supplyNullSafe(Supplier<T> supplier) {
        // The supplier runs directly, so an exception it throws propagates even though the
        // resulting wrapper is null-safe.
        return ofNullSafe(supplier == null ? null : supplier.get());
    }

    public static <T> Optional2<T> ofNullSafeCast(Object a, Class<T> cls) {
        return ofNullSafe(Utils.castOrNull(a, cls));
    }

    public static <T> Optional2<T> ofNullSafe(T a) {
        return NullSafeOptional2.nullSafeMapper(a);
    }

    public static <T> Optional2<T> of(T a) {
        if (a == null) {
            return (Optional2<T>) NULL;
        }
        return new Optional2<>(a);
    }

    private final A a;

    /**
     * Package-private so the null-safe subclass can call it, while outside callers go through the
     * factories.
     */
    Optional2(A a) {
        this.a = a;
    }

    // -- isPresent && isEmpty --------------------------------------------------------

    public boolean isPresent() {
        return a != null;
    }

    public boolean isEmpty() {
        return a == null;
    }

    protected Optional2<A> empty() {
        return (Optional2<A>) NULL;
    }

    protected <B> Optional2<B> newOptional2(B a) {
        return Optional2.of(a);
    }

    public Optional2<A> orElseMapper(A a) {
        // The replacement goes through newOptional2, so a null-safe wrapper stays null-safe.
        return isEmpty() ? newOptional2(a) : this;
    }

    // -- functions -- apply ------------------------------------------------------------------------------------------

    protected <R> R evalSupply(Supplier<R> supplier) {
        return supplier.get();
    }

    protected void evalConsumer(Consumer<A> consumer) {
        consumer.accept(a);
    }

    protected <R> Optional<R> optional(R value) {
        // Optional.of throws NullPointerException for a null result here; the null-safe subclass
        // overrides this.
        return Optional.of(value);
    }

    public <R> Optional<R> optionalApply(Function<A, R> function) {
        return optional(apply(function));
    }

    public <B, R> Optional<R> optionalApply(B b, BiFunction<A, B, R> function) {
        return optional(apply(b, function));
    }

    public <B, C, R> Optional<R> optionalApply(B b, C c, Function3<A, B, C, R> function) {
        return optional(apply(b, c, function));
    }

    public <R> R apply(Function<A, R> function) {
        // Runs through evalSupply so the subclass can catch failures. The function receives null
        // when the wrapper is empty.
        return evalSupply(() -> function.apply(a));
    }

    public <B, R> R apply(B b, BiFunction<A, B, R> function) {
        return evalSupply(() -> function.apply(a, b));
    }

    public <B, C, R> R apply(B b, C c, Function3<A, B, C, R> function) {
        return evalSupply(() -> function.apply(a, b, c));
    }

    public <B, C, D, R> R apply(B b, C c, D d, Function4<A, B, C, D, R> function) {
        return evalSupply(() -> function.apply(a, b, c, d));
    }

    // -- map ---------------------------------------------------------------------------------------------------------

    public <R> Optional2<R> mapFirstNonNull(Function<A, R>... functions) {
        // Functions are tried in order and the first non-null result wins. If f1 returns null and
        // f2 returns "x", the result wraps "x" and later functions are not called. No match, or no
        // functions, gives the empty wrapper.
        if (!Utils.isNullOrEmpty(functions)) {
            for (var function : functions) {
                var r = apply(function);
                if (r != null) {
                    return newOptional2(r);
                }
            }
        }
        return (Optional2<R>) empty();
    }

    public <R> Optional2<R> map(Function<A, R> function) {
        return newOptional2(apply(function));
    }

    public <B, R> Optional2<R> map(B b, BiFunction<A, B, R> function) {
        return newOptional2(apply(b, function));
    }

    public <B, C, R> Optional2<R> map(B b, C c, Function3<A, B, C, R> function) {
        return newOptional2(apply(b, c, function));
    }

    public <B, C, D, R> Optional2<R> map(B b, C c, D d, Function4<A, B, C, D, R> function) {
        return newOptional2(apply(b, c, d, function));
    }

    // -- consumers ---------------------------------------------------------------------------------------------------

    public Optional2<A> accept(Consumer<A> consumer) {
        // The consumer runs even when the value is null.
        evalConsumer(consumer);
        return this;
    }

    public <B> Optional2<A> accept(B b, BiConsumer<A, B> consumer) {
        evalConsumer(m -> consumer.accept(m, b));
        return this;
    }

    public <B, C> Optional2<A> accept(B b, C c, Consumer3<A, B, C> consumer) {
        evalConsumer(m -> consumer.accept(m, b, c));
        return this;
    }

    // -- or ----------------------------------------------------------------------------------------------------------

    public A orNull() {
        return orElse(null);
    }

    public A orElseGet(Supplier<A> other) {
        // The supplier is evaluated only when the wrapper is empty, and through evalSupply.
        return isEmpty() ? evalSupply(other) : a;
    }

    public <B> A orElseApply(B b, Function<B, A> function) {
        if (isEmpty()) {
            return evalSupply(() -> function.apply(b));
        }
        return a;
    }

    public <B, C> A orElseApply(B b, C c, BiFunction<B, C, A> function) {
        if (isEmpty()) {
            return evalSupply(() -> function.apply(b, c));
        }
        return a;
    }

    public A orElse(A other) {
        return isEmpty() ? other : a;
    }

    public Optional2<A> or(Supplier<A> supplier) {
        return isEmpty() ? newOptional2(evalSupply(supplier)) : this;
    }

    /**
     * The caller builds the exception before this check, whether or not it is thrown.
     */
    public A orElseThrow(RuntimeException e) {
        if (a != null) {
            return a;
        }
        throw e;
    }

    public A orElseThrow(Supplier<? extends RuntimeException> e) {
        if (a != null) {
            return a;
        }
        throw evalSupply(e);
    }

    // -- castGet -----------------------------------------------------------------------------------------------------

    public <T> T castGet(Class<T> castClass) {
        return Utils.castOrNull(a, castClass);
    }

    public <T> T castGetOrElse(Class<T> castClass, T other) {
        return Utils.firstNonNull(castGet(castClass), other);
    }

    public <T> T castGetOr(Class<T> castClass, Supplier<T> supplier) {
        // The supplier is called directly, not through evalSupply, so its exceptions propagate in
        // either variant. It runs only when the cast gives null.
        var val = castGet(castClass);
        if (val == null && supplier != null) {
            return supplier.get();
        }
        return val;
    }

}
