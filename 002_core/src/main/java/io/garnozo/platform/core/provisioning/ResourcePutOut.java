package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;

/**
 * Update the external resource with data from the local resource. Specify
 * the local resource id, and this operation will map the external resource id
 * from the ResourceMapping link to update the proper resource.
 */
public interface ResourcePutOut
{
    /**
     * Only the local resource is supplied. The external id is taken from its ResourceMapping, so a
     * mapping must already exist for the resource.
     */
    interface In
        extends ProvisioningService.In<Out>,
                ProvisioningRequest
    {
        InputType<In> TYPE = InputType.of(In.class);
        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        ProvisioningResource getResource();

        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            public final Param<ProvisioningResource> resource   = new Param<>(this);
            public final Param<String>               resourceId = new Param<>(this);

            @Override
            public ProvisioningResource getResource()
            {
                return this.resource.get();
            }
        }
    }

    interface Out
    {
        ResourceExternal getResourceExternal();
    }
}
