/*
 * Two-way conversion between L and R values. chain composes stages so leftToRight runs this stage
 * then the next, and rightToLeft runs them in reverse, so two chained inverse pairs stay an
 * inverse pair. FunctionTransformer adapts a forward and a backward function into one transformer.
 */
package io.garnozo.platform.core.util;

import java.util.function.Function;

public interface Transformer<L,R> {
    R leftToRight(L l);
    L rightToLeft(R r);

    /**
     * Chains can be extended again: a.chain(b).chain(c) maps L to N to a third type, and reverses
     * as c, b, a.
     */
    default <N> Transformer<L,N> chain(Transformer<R,N> next) {
        return new ChainedTransformer<>(this, next);
    }

    class ChainedTransformer<L,M,R> implements Transformer<L,R> {

        private final Transformer<L,M> thisTransformer;
        private final Transformer<M,R> nextTransformer;

        public ChainedTransformer(Transformer<L, M> thisTransformer, Transformer<M, R> nextTransformer) {
            this.thisTransformer = thisTransformer;
            this.nextTransformer = nextTransformer;
        }

        @Override
        public R leftToRight(L l) {
            return nextTransformer.leftToRight(thisTransformer.leftToRight(l));
        }

        @Override
        public L rightToLeft(R r) {
            return thisTransformer.rightToLeft(nextTransformer.rightToLeft(r));
        }
    }

    class FunctionTransformer<L,R> implements Transformer<L,R> {

        private final Function<L,R> to;
        private final Function<R,L> from;

        public FunctionTransformer(Function<L, R> to, Function<R, L> from) {
            this.to = to;
            this.from = from;
        }

        @Override
        public R leftToRight(L l) {
            return to.apply(l);
        }

        @Override
        public L rightToLeft(R r) {
            return from.apply(r);
        }
    }

}
