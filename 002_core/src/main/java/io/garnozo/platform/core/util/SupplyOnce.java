/*
 * Caches a value computed at most once. getOrSupply reads the volatile field without locking and
 * only enters the synchronized eval when it is still null; eval checks again, so concurrent first
 * callers run the supplier once. A null result is not stored, so the supplier runs again on the
 * next call. WithSupplier fixes its supplier at creation, while Lazy takes one on each
 * get(supplier) and the first that yields a non-null value wins; a non-null initValue means the
 * supplier is never called.
 */
package io.garnozo.platform.core.util;

import io.garnozo.platform.core.request.RequestContext;

import java.util.function.Function;
import java.util.function.Supplier;

public interface SupplyOnce<T> extends Value<T> {

    static <T> Lazy<T> withLazySupplier() {
        return new SupplyOnce.Base.WithLazySupplier<>(null);
    }

    static <T> SupplyOnce<T> withSupplier(Supplier<T> supplier) {
        return withSupplier(null, supplier);
    }

    static <T> SupplyOnce<T> withSupplier(T initValue, Supplier<T> supplier) {
        return new Base.WithSupplier<>(initValue, supplier);
    }

    interface Lazy<T> extends SupplyOnce<T> {
        T get(Supplier<T> supplier);
    }

    abstract class Base<T> implements SupplyOnce<T> {
        private volatile T value;

        private Base(T value) {
            this.value = value;
        }

        protected T getOrSupply(Supplier<T> supplier) {
            if (value != null) {
                return this.value;
            }
            return eval(supplier);
        }

        private synchronized T eval(Supplier<T> supplier) {
            if (this.value == null && supplier != null) {
                this.value = supplier.get();
            }
            return this.value;
        }

        private static class WithSupplier<T> extends Base<T> {
            private final Supplier<T> supplier;
            private final Function<RequestContext, T> contextSupplier;

            private WithSupplier(T initValue, Supplier<T> supplier) {
                this(initValue, supplier, null);
            }

            private WithSupplier(T initValue,
                                 Supplier<T> supplier,
                                 Function<RequestContext, T> contextSupplier) {
                super(initValue);
                this.supplier = supplier;
                this.contextSupplier = contextSupplier;
            }

            @Override
            public T get() {
                return getOrSupply(supplier);
            }

            /**
             * When contextSupplier is set, it may fill the value from rc first; the result then
             * comes from the inherited get(RequestContext).
             */
            @Override
            public T get(RequestContext rc) {
                if (contextSupplier != null) {
                    getOrSupply(() -> contextSupplier.apply(rc));
                }
                return super.get(rc);
            }
        }

        private static class WithLazySupplier<T> extends Base<T> implements Lazy<T> {
            private WithLazySupplier(T value) {
                super(null);
            }

            @Override
            public T get() {
                // With no supplier, returns a value stored by an earlier get(supplier), or null.
                return getOrSupply(null);
            }

            @Override
            public T get(Supplier<T> supplier) {
                return getOrSupply(supplier);
            }
        }
    }

}
