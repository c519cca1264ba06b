/*
 * Streams the classes that carry a given annotation type within the named packages.
 */
package io.garnozo.platform.core.util;

import java.lang.annotation.Annotation;
import java.util.stream.Stream;

public interface BindingProvider {

	<A extends Annotation> Stream<? extends Class<?>> bindings(Class<A> bindingType, String... packageNames);
}
