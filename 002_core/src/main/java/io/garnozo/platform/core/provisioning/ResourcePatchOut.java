/*
 * Input that hands one provisioning resource to a provisioning service, whose Out returns a single
 * ResourceExternal. The Buildable keeps the resource in one Param.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;

public interface ResourcePatchOut
{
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
            public final Param<ProvisioningResource> resource = new Param<>(this);

            @Override
            public ProvisioningResource getResource()
            {
                return this.resource.get();
            }
        }
    }

    /**
     * Same shape as ResourcePostOut.Out; only the In's InputType tells the two operations apart.
     */
    interface Out
    {
        ResourceExternal getResourceExternal();
    }
}
