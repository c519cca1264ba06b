/*
 * Runtime annotation placed on a handler class to bind it to the Input class it handles,
 * optionally per service.
 */
package io.garnozo.platform.core.ioh;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HandlerBinding {
    Class<? extends Input<?>> value();

    String service() default "";
}
