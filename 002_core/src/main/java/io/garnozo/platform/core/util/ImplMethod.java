/*
 * Marks the static factory method that Bindings looks up reflectively to supply a bound class's
 * implementation; it is kept at runtime for that lookup.
 */
package io.garnozo.platform.core.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ImplMethod {

}
