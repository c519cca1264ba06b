/*
 * A binding type whose implementation class and binding class are the same class.
 */
package io.garnozo.platform.core.util;

public class BindingType<T> extends BiBindingType<T, T> {

	private BindingType(Class<T> bindingClass) {
		super(bindingClass, bindingClass);
	}

	public static <T> BindingType<T> of(Class<T> bindingTypeClass) {
		return new BindingType<>(bindingTypeClass);
	}

}
