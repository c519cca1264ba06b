/*
 * Runtime annotation placed on a type to bind it to a resource manager interface, with an optional
 * service name that defaults to empty.
 */
package io.garnozo.platform.core.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface ResourceManagerBinding
{

    @SuppressWarnings("rawtypes")
    Class<? extends ResourceManager> value();

    public String service() default "";

}
