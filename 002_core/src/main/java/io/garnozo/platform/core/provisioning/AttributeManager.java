/*
 * Resolves the behavior behind Attribute definitions. It returns a typed read or write function
 * for an attribute and expands the attribute's sub-attributes. It is fetched per request through
 * get(rc).
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

import java.util.Collection;

public interface AttributeManager 
    extends ResourceManager<Attribute<?, ?>>
{
    /**
     * Registration key used by get(rc) to find the bound implementation.
     */
    BindingType<AttributeManager> BINDING_TYPE = BindingType.of(AttributeManager.class);

    static AttributeManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    <R extends ProvisioningResource, T> ReadFunction<R, T> getReadFunction(RequestContext rc, Attribute<R, T> attribute);

    <R extends ProvisioningResource, T> WriteFunction<R, T> getWriteFunction(RequestContext rc, Attribute<R, T> attribute);

    /**
     * Presumably resolves the ids from Attribute.getSubAttributeIds(); the wildcard return lets
     * sub-attributes have any resource and value types.
     */
    Collection<? extends Attribute<?, ?>> getSubAttributes(RequestContext rc, Attribute<?, ?> attribute);
}
