/*
 * Base class for adding items to a collection that the subclass supplies, until the collector is
 * frozen. Once it is made immutable, every add throws a RynsException, and makeImmutableAndGet
 * freezes it and returns the same collection object.
 */
package io.garnozo.platform.core.util;

import io.garnozo.platform.core.buildable.IBuild;
import io.garnozo.platform.core.exception.RynsException;

import java.util.Collection;

public abstract class Collector<T> {

	private boolean immutable;

	public final T add(T item) {
		return add(item, false);
	}

	public final T add(IBuild<T> item) {
		return add(item.build());
	}

	public abstract Collection<T> getCollection();

	public final T add(T item, boolean markImmutable) {
		if (immutable) {
			throw new RynsException("Trying to update immutable collector");

		}

		boolean added = getCollection().add(item);
		if (markImmutable) {
			makeImmutable();
		}
		// Null means the collection rejected the item, for example a duplicate in a set.
		return added ? item : null;
	}

	public final boolean addAll(Collection<T> items) {
		return addAll(items, false);
	}

	public final boolean addAll(Collection<T> items, boolean markImmutable) {
		if (immutable) {
			throw new RynsException("Trying to update immutable collector");
		}

		// A null or empty batch leaves the collection alone and reports no change, but it still
		// freezes the collector when asked.
		boolean changed = !Utils.isNullOrEmpty(items) && getCollection().addAll(items);
		if (markImmutable) {
			makeImmutable();
		}
		return changed;
	}

	public void makeImmutable() {
		immutable = true;
	}

	public final Collection<T> makeImmutableAndGet() {
		makeImmutable();
		return getCollection();
	}
}
