/*
 * Reads values from a wrapped ResourceExternal by key. Callers of the protected varargs get may
 * also fall back to the same key under "initialData."; getId reads only the plain "id" key.
 */
package io.garnozo.platform.core.repository;

import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Optional2;

public class ExternalResource implements RemoteResource {
	private final Optional2<ResourceExternal> external;
	
	protected ExternalResource(final ResourceExternal external) {
		this.external = Optional2.ofNullSafe(external);
	}
	
	/**
	 * get("id", false) binds to the private two-argument overload rather than the varargs one,
	 * because Java tries fixed-arity methods first.
	 */
	@Override
	public String getId() { return get("id", false); }
	
	/**
	 * Tries each key in turn, each with its initialData fallback, and returns the first non-null
	 * value; for keys a, b the lookups run a, initialData.a, b, initialData.b, and it returns null
	 * when all four are null.
	 */
	protected final <T> T get(final String... keys) {
		for (final String key : keys) {
			final T value = get(key, true);
			if (value != null) return value;
		}
		return null;
	}
	
	/**
	 * The nested lookup passes false, so the fallback goes only one level deep and never reads
	 * "initialData.initialData.".
	 */
	@SuppressWarnings("unchecked")
	private <T> T get(final String key, final boolean withInitialData) {
		T value = (T) external.map(key, ResourceExternal::getValue).get();
		if (value == null && withInitialData) {
			// fall back to the value nested under the initial data
			value = get("initialData." + key, false);
		}
		return value;
	}

}
