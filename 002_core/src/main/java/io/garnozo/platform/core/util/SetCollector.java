/*
 * Collects elements into a HashSet; makeImmutable swaps in an unmodifiable view, while set
 * references obtained earlier stay modifiable.
 */
package io.garnozo.platform.core.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SetCollector<T> extends Collector<T> {

    private Set<T> set = new HashSet();

    @Override
    public Set<T> getCollection() {
        return set;
    }

    @Override
    public void makeImmutable() {
        super.makeImmutable();
        set = Collections.unmodifiableSet(set);
    }

}
