/*
 * Input for updating a ResourceMapping, holding the activation, the local resource, and the
 * external resource id to link. The Buildable stores the resources in ResourceParams and the id in
 * a StringParam, and each getter returns what was set.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceParam;

public interface ResourceMappingUpdate
{
    interface In
        extends Input<ResourceMapping>
    {
        /**
         * Its own TYPE is the only thing that separates an update from ResourceMappingCreate,
         * since the getters and params of the two match exactly.
         */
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
             * ResourceParam is used for both resources, the same as in ResourceMappingCreate.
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
