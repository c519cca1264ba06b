/*
 * Annotation kept at runtime and placed on types; it carries a Service subtype and an optional
 * name that defaults to an empty string.
 */
package io.garnozo.platform.core.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceBinding {

  Class<? extends Service> value();

  String service() default "";

}
