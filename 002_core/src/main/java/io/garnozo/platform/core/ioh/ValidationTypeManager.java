/*
 * Resource manager for validation types, obtained for each request context through its binding.
 */
package io.garnozo.platform.core.ioh;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ValidationTypeManager extends ResourceManager<ValidationType> {
    /**
     * Binding key under which ResourceManagers.get finds the manager implementation.
     */
    BindingType<ValidationTypeManager> BINDING = BindingType.of(ValidationTypeManager.class);

    static ValidationTypeManager get(RequestContext rc) {
        return ResourceManagers.get(rc, BINDING);
    }
}
