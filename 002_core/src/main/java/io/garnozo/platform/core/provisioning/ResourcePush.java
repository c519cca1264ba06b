/*
 * Input that starts a push through the provisioning service, with no fields beyond the common
 * request ones; Out reports how many instances were updated and created.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.ioh.InputType;

public interface ResourcePush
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

        /**
         * Empty body: everything it carries comes from ProvisioningRequestBuildable.
         */
        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {}
    }

    interface Out
    {
        int getInstancesUpdated();
        int getInstancesCreated();
    }

}
