/*
 * Runtime-retained annotation on types, with a required name plus an optional type name and
 * Persistable subclass that default to an empty string and Persistable.class.
 */
package io.garnozo.platform.core.persist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface PersistableBinding {
    String name();
    String typeName() default "";
    Class<? extends Persistable> type() default Persistable.class;
}
