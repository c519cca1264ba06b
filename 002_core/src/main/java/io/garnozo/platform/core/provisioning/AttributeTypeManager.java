/*
 * Manager contract for AttributeType resources, found per request through its binding key; it adds
 * no operations beyond ResourceManager.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface AttributeTypeManager 
    extends ResourceManager<AttributeType>
{
    /**
     * Registration key used by get(rc).
     */
    BindingType<AttributeTypeManager> BINDING = BindingType.of(AttributeTypeManager.class);

    static AttributeTypeManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING);
    }
}
