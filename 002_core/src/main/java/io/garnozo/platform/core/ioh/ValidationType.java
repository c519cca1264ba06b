/*
 * A resource that supplies the message for one kind of validation problem.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.resource.Resource;

public interface ValidationType extends Resource {
    String getMessage();
}
