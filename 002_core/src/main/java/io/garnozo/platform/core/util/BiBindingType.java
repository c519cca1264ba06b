/*
 * Pairs an implementation class with a binding class and caches one implementation for them, so
 * every later get returns that stored value whatever request context is passed.
 */
package io.garnozo.platform.core.util;

import io.garnozo.platform.core.request.RequestContext;

import java.util.List;

public class BiBindingType<I, T> {
	private final Class<I> implClass;
	private final Class<T> bindingClass;

	private I impl;

	protected BiBindingType(Class<I> implClass, Class<T> bindingClass) {
		this.implClass = implClass;
		this.bindingClass = bindingClass;
	}
	
	public static <I, T> BiBindingType<I, T> of(Class<I> implClass, Class<T> bindingTypeClass) {
		return new BiBindingType<>(implClass, bindingTypeClass);
	}

	public Class<T> getBindingTypeClass() {
		return bindingClass;
	}

	public List<Class<T>> getOtherBindingClasses() {
		return null;
	}

	public Class<I> getImplTypeClass() {
		return implClass;
	}

	public I get(RequestContext rc) {
		return impl;
	}
	
	/**
	 * Keeps the first non-null value: once impl is set, later calls ignore their argument and
	 * return the stored one.
	 */
	synchronized I set(I impl) {
		if (this.impl == null) {
			this.impl = impl;
		}
		return this.impl;
	}

}
