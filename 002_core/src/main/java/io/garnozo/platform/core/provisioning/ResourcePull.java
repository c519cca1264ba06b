/*
 * Input for pulling external data into provisioning resources, holding a resource id and a
 * ResourceExternal payload, with Out returning counts. The payload param uses
 * ResourceExternalMap.PARAM_CONFIG, as ResourcePost and ResourcePut do.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;

public interface ResourcePull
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

        String getResourceId();
        ResourceExternal getData();

        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            /**
             * Unlike the data param, this field is not final, so the field itself can be
             * reassigned after construction.
             */
            public StringParam       resourceId = new StringParam(this);
            public final Param<ResourceExternal> data = new Param<>(this, ResourceExternalMap.PARAM_CONFIG);

            @Override
            public String getResourceId()
            {
                return this.resourceId.get();
            }

            @Override
            public ResourceExternal getData()
            {
                return this.data.get();
            }
        }
    }

    /**
     * Four counters reported by the service for one pull, returned as plain ints.
     */
    interface Out
    {
        int getResourcesReceived();
        int getResourcesUpdated();
        int getResourcesCreated();
        int getResourcesFailed();
    }
}
