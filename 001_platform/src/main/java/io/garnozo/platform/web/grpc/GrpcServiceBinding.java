/*
 * Marks classes for the start handler's service scan; runtime retention lets reflection find it.
 */
package io.garnozo.platform.web.grpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface GrpcServiceBinding {
    String service() default "";
}
