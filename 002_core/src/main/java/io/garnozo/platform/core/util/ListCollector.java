/*
 * Backs a Collector with an ArrayList copied from the optional starting items. The nested subclass
 * builds each added item from two arguments with a BiFunction, then hands it to the inherited add.
 */
package io.garnozo.platform.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

public class ListCollector<T> extends Collector<T> {

    private List<T> list;

    public ListCollector() {
        this(null);
    }

    public ListCollector(Collection<T> items) {
        list = new ArrayList<>();
        if (items != null) {
            list.addAll(items);
        }
    }

    @Override
    public List<T> getCollection() {
        return list;
    }

    @Override
    public void makeImmutable() {
        super.makeImmutable();
        // Replaces the list with an unmodifiable view, so later changes through getCollection
        // throw. The parent's makeImmutable runs first.
        this.list = Collections.unmodifiableList(this.list);
    }

    public static class WithFunction2<T, A, B> extends ListCollector<T> {

        private final BiFunction<A, B, T> function2;

        public WithFunction2(BiFunction<A, B, T> function2) {
            this.function2 = function2;
        }

        public T add(A a, B b) {
            var item = function2.apply(a, b);
            return super.add(item);
        }
    }
}
