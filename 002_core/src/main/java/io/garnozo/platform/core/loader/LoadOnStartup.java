/*
 * Marker for a type, kept at runtime so that DataLoader can find it reflectively and trigger it at
 * startup.
 */
package io.garnozo.platform.core.loader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LoadOnStartup {
}
