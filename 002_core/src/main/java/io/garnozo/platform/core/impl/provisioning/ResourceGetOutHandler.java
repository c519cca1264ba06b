/*
 * Handles ResourceGetOut requests by pulling resources from the external system. It finds the
 * enabled activation and its outbound transporter, then asks OutboundTransporterManager for the
 * resources matching the requested id. The returned pair of resources and raw external response is
 * wrapped in Rs as the response body.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.OutboundTransporter;
import io.garnozo.platform.core.provisioning.OutboundTransporterManager;
import io.garnozo.platform.core.provisioning.ResourceGetOut;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Tuple2;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = ResourceGetOut.In.class)
public class ResourceGetOutHandler implements SteppableHandler<ResourceGetOut.In, ResourceGetOut.Out>
                                              {

    /**
     * checkProvisioningParams runs first and reports a missing activation before doProcess depends
     * on one.
     */
    private final List<HandlerStep<ResourceGetOut.In, ResourceGetOut.Out>> validationSteps = List.of(
            ProvisioningUtils::checkProvisioningParams,
            this::doValidations
    );

    private final List<HandlerStep<ResourceGetOut.In, ResourceGetOut.Out>> processingSteps = List.of(
            this::doProcess
    );

    @Override
    public Collection<HandlerStep<ResourceGetOut.In, ResourceGetOut.Out>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<ResourceGetOut.In, ResourceGetOut.Out>> getProcessingSteps() {
        return processingSteps;
    }

    public void doValidations(RequestContext rc, ResourceGetOut.In in, Output.Buildable<ResourceGetOut.Out> response) {

    }

    public void doProcess(RequestContext rc, ResourceGetOut.In in, Output.Buildable<ResourceGetOut.Out> response) {
        ActivationManager activationManager = ActivationManager.get(rc);
        Activation activation =
                activationManager
                        .getEnabledActivation(rc, in.getApplication(), in.getSchema()
                                , in.getEnvironment());

        // ActivationManager.get is called again here instead of reusing activationManager from
        // above.
        OutboundTransporter outboundTransporter =
                ActivationManager.get(rc).getOutBoundTransporter(rc, activation);

        // In the tuple, A holds the external resources and B holds the raw response from the
        // external call.
        Tuple2<Collection<ResourceExternal>, Object> resources =
            OutboundTransporterManager.get(rc)
                    .getExternalResources(rc, activation, in.getResourceId(), outboundTransporter);

        // Only a null tuple counts as failure; a tuple whose resource collection is null is still
        // reported as success.
        if (resources == null) {
            response.addFailureResponseCode(rc, in, "Unable to pull resources from external source");
            return;
        }

        response.body.set(new Rs(resources));
        response.addSuccessResponseCode(rc, in);
    }

    /**
     * Immutable holder that splits the tuple once at construction, so callers read the two parts
     * through the ResourceGetOut.Out getters.
     */
    private static class Rs implements ResourceGetOut.Out {
        private final Collection<ResourceExternal> externalResources ;
        private final Object externalResponse;
        private Rs(Tuple2<Collection<ResourceExternal>,Object> resourcesAndResponse) {
            this.externalResources = resourcesAndResponse.getA();
            this.externalResponse = resourcesAndResponse.getB();
        }

        @Override
        public Collection<ResourceExternal> getExternalResources() {
            return externalResources;
        }

        @Override
        public Object getExternalResponse() {
            return externalResponse;
        }
    }
}
