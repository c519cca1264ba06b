/*
 * Defines the input used to create an Activation. The input carries the application, schema and
 * environment of a provisioning request, plus the enabled flag, provider, transporter and two
 * paths. The Buildable fills these through param objects bound to itself and reads them back
 * through the interface getters.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.BooleanParam;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface ActivationCreate
{
    interface In
        extends Input<Activation>, ProvisioningRequest
    {
        /**
         * Type key for this input; it is built once from In.class and shared by every instance
         * through getInputType().
         */
        InputType<In> TYPE = InputType.of(In.class);

        boolean isEnabled();

        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        ProvisioningResourceProvider getResourceProvider();

        OutboundTransporter getOutboundTransporter();

        String getOutBoundUrlPath();

        String getExternalJsonResourcesPath();

        /**
         * Inherits the application, schema and environment params from
         * ProvisioningRequestBuildable and adds the activation-specific ones here. Each getter
         * simply returns the current value of its param.
         */
        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            public final BooleanParam enabled = new BooleanParam(this);

            /**
             * Holds the provider and transporter as resource objects, whereas the stored
             * Activation only exposes their ids as strings.
             */
            public final ResourceParam<ProvisioningResourceProvider> resourceProvider = new ResourceParam<>(this);

            public final ResourceParam<OutboundTransporter> outboundTransporter = new ResourceParam<>(this);

            public final StringParam outBoundUrlPath = new StringParam(this);

            public final StringParam externalJsonResourcesPath = new StringParam(this);

            @Override
            public boolean isEnabled()
            {
                return enabled.get();
            }

            @Override
            public ProvisioningResourceProvider getResourceProvider()
            {
                return resourceProvider.get();
            }

            @Override
            public OutboundTransporter getOutboundTransporter()
            {
                return outboundTransporter.get();
            }

            @Override
            public String getOutBoundUrlPath()
            {
                return outBoundUrlPath.get();
            }

            @Override
            public String getExternalJsonResourcesPath()
            {
                return externalJsonResourcesPath.get();
            }
        }
    }
}
