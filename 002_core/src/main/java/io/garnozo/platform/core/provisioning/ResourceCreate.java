/*
 * Input for creating a provisioning resource from an external resource under an activation; the
 * call yields a ProvisioningResource. The Buildable collects both values in Params, and the
 * getters return them as stored.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;

/**
 * Creates a resource.
 */
public interface ResourceCreate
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

        ResourceExternal getExternalResource();
        Activation       getActivation();

        /**
         * The common request fields come from ProvisioningRequestBuildable; only the external
         * resource and the activation are declared here.
         */
        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            public final Param<ResourceExternal> externalResource = new Param<>(this);
            public final Param<Activation>       activation       = new Param<>(this);

            @Override
            public ResourceExternal getExternalResource()
            {
                return this.externalResource.get();
            }

            @Override
            public Activation getActivation()
            {
                return this.activation.get();
            }
        }
    }
}
