/*
 * Input for updating an external resource, holding the new ResourceExternal and the id of the
 * resource to update, and returning the resulting ResourceExternal. The Buildable stores the
 * payload using ResourceExternalMap.PARAM_CONFIG and the id in a StringParam.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;

/**
 * Updates an external resource.
 */
public interface ResourcePut
{
    interface In
        extends ProvisioningService.In<ResourceExternal>,
                ProvisioningRequest
    {
        InputType<In> TYPE = InputType.of(In.class);
        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        ResourceExternal getExternalResource();
        String           getResourceId();

        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            public final Param<ResourceExternal> externalResource = new Param<>(this, ResourceExternalMap.PARAM_CONFIG);
            /**
             * Declared as Param<String> but built as a StringParam, so only Param members are
             * reachable through this field.
             */
            public final Param<String>           resourceId       = new StringParam(this);

            @Override
            public ResourceExternal getExternalResource()
            {
                return this.externalResource.get();
            }

            @Override
            public String getResourceId()
            {
                return this.resourceId.get();
            }
        }
    }
}
