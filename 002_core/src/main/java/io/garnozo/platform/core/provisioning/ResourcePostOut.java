/*
 * Input asking a provisioning service to create an external counterpart for one provisioning
 * resource; Out carries the ResourceExternal produced. Per the interface's doc, the provisioning
 * resource is then updated with that result.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;

/**
 * Create a ResourceExternal for the given ProvisioningResource and update the
 * provisioning resource with this.
 */
public interface ResourcePostOut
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
            /**
             * The only value this input adds; the remaining request fields come from
             * ProvisioningRequestBuildable.
             */
            public final Param<ProvisioningResource> resource = new Param<>(this);

            @Override
            public ProvisioningResource getResource()
            {
                return this.resource.get();
            }
        }
    }

    /**
     * Same shape as ResourcePatchOut.Out; callers tell the two apart only by the In's InputType.
     */
    interface Out
    {
        ResourceExternal getResourceExternal();
    }
}
