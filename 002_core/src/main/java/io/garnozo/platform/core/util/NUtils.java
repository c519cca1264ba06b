/*
 * Null-tolerant helpers for lists, collections and function calls that return null or a fallback
 * instead of throwing on null input.
 */
package io.garnozo.platform.core.util;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public interface NUtils {

	static <T> List<T> toList(T[] obj) {
		if (obj != null) {
			// List.of throws NullPointerException on a null element and returns an unmodifiable
			// list.
			return List.of(obj);
		}
		return null;
	}

    static <E> boolean contains(Collection<E> collection, E obj) {
        return collection != null && collection.contains(obj);
    }

    static boolean containsOrEquals(Collection collection, Object obj) {
        // True when the argument equals the collection itself or is one of its elements.
        return Objects.equals(collection, obj) || contains(collection, obj);
    }

    static boolean containsOrEquals(Object objects, Object obj) {
        if (objects instanceof Collection) {
            return containsOrEquals((Collection) objects, obj);
        }
        return Objects.equals(objects, obj);
    }

	static <T, R> R applyOn(T obj, Function<T, R> function) {
		if (obj != null && function != null) {
			return function.apply(obj);
		}
		return null;
	}

	static <T> T getObjectAtIndexOr(List<T> list, int index, T other) {
		// Only the upper bound is checked, so a negative index still reaches list.get.
		if (list != null && list.size() > index) {
			return list.get(index);
		}
		return other;
	}

	static <T> T getObjectAtIndexOrNull(List<T> list, int index) {
		return getObjectAtIndexOr(list, index, null);
	}

	static <T> T getBeforeSet(Supplier<T> getter, Consumer<T> setter, T value) {
		// The old value is read before the setter runs. A getter that throws NullPointerException
		// yields null, but the setter still applies.
		var before = supplyOrNull(getter);
		setter.accept(value);
		return before;
	}

	static <T, R> R mapOrNull(T object, Function<T, R> function) {
		return mapOr(object, function, null);
	}

	static <T, R> R mapOr(T object, Function<T, R> function, R nullValue) {
		try {
			// A function that returns null yields null, not nullValue. Only a null input, a null
			// function or a NullPointerException thrown inside the function yield nullValue.
			return object != null && function != null ? function.apply(object) : nullValue;
		} catch (NullPointerException e) {
			return nullValue;
		}
	}

	static <T> T supplyOrNull(Supplier<T> supplier) {
		try {
			return supplier == null ? null : supplier.get();
		} catch (NullPointerException e) {
			return null;
		}
	}
}
