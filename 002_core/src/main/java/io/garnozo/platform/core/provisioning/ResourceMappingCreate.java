/*
 * Input for creating a ResourceMapping from the activation, the local resource, and the external
 * resource id the mapping should link to. The Buildable stores the two resources in ResourceParams
 * and the id in a StringParam, and each getter returns the stored value.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceParam;

/**
 * Input to create a ResourceMapping.
 */
public interface ResourceMappingCreate
{
    /**
     * Extends Input directly rather than ProvisioningService.In, so its declared result is the
     * ResourceMapping itself, yet the Buildable still inherits from ProvisioningRequestBuildable.
     */
    interface In
        extends Input<ResourceMapping>
    {
        InputType<In> TYPE = InputType.of(In.class);

        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        Activation getActivation();
        Resource   getResource();
        String     getExternalResourceId();

        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            /**
             * Both resources use ResourceParam, where the provisioning inputs in this package
             * mostly use plain Param.
             */
            public final ResourceParam<Activation> activation       = new ResourceParam<>(this);
            public final ResourceParam<Resource>   resource         = new ResourceParam<>(this);
            public final StringParam               externalResourceId = new StringParam(this);

            @Override
            public Activation getActivation()
            {
                return this.activation.get();
            }

            @Override
            public Resource getResource()
            {
                return this.resource.get();
            }

            @Override
            public String getExternalResourceId()
            {
                return this.externalResourceId.get();
            }
        }
    }
}
