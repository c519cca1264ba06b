/*
 * Input that hands an external resource and a reference id to a provisioning service, which
 * returns a ResourceExternal. The Buildable stores the reference id in a StringParam, and each
 * getter returns the stored value.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;

public interface ResourcePost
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
        String           getReferenceId();

        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            public final StringParam         referenceId      = new StringParam(this);
            /**
             * Built with ResourceExternalMap.PARAM_CONFIG rather than the plain constructor, so
             * setting and reading this value go through that config.
             */
            public final Param<ResourceExternal> externalResource = new Param<>(this, ResourceExternalMap.PARAM_CONFIG);

            @Override
            public ResourceExternal getExternalResource()
            {
                return this.externalResource.get();
            }

            @Override
            public String getReferenceId()
            {
                return this.referenceId.get();
            }
        }
    }
}
