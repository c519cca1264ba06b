/*
 * Gathers single elements and whole collections into one list in insertion order, then hands out a
 * read-only view of that list.
 */
package io.garnozo.platform.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class CollectionJoiner<T> {
	private final ArrayList<T> list;
	
	public CollectionJoiner() {
		this.list = new ArrayList<>();
	}
	
	public CollectionJoiner<T> add(Collection<T> collection) {
		// Null or empty collections are skipped, while single elements, including null, are always
		// added.
		if (!Utils.isNullOrEmpty(collection)) {
			list.addAll(collection);
		}
		return this;
	}
	public CollectionJoiner<T> add(T element) {
		list.add(element);
		return this;
	}
	
	public Collection<T> get() {
		return Collections.unmodifiableCollection(list);
	}
}
