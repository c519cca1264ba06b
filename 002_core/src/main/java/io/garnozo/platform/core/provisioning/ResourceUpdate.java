/*
 * Input that updates a provisioning resource from external data under an activation and returns
 * the updated ProvisioningResource. It carries the external resource, the provisioning resource to
 * change and the activation, each in a plain Param on the Buildable.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;

/**
 * Update the distributer resource from the external resource.
 */
public interface ResourceUpdate
{
    interface In
        extends ProvisioningService.In<ProvisioningResource>,
                ProvisioningRequest
    {
        InputType<In> TYPE = InputType.of(In.class);
        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        ResourceExternal   getExternalResource();
        ProvisioningResource getProvisioningResource();
        Activation         getActivation();

        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            /**
             * Plain Param without ResourceExternalMap.PARAM_CONFIG, unlike the external resource
             * params in ResourcePost, ResourcePut and ResourcePull.
             */
            public final Param<ResourceExternal>   externalResource = new Param<>(this);
            public final Param<ProvisioningResource> provisioningResource = new Param<>(this);
            public final Param<Activation>         activation       = new Param<>(this);

            @Override
            public ResourceExternal getExternalResource()
            {
                return this.externalResource.get();
            }

            @Override
            public ProvisioningResource getProvisioningResource()
            {
                return this.provisioningResource.get();
            }

            @Override
            public Activation getActivation()
            {
                return this.activation.get();
            }
        }
    }
}
