/*
 * Applies external data to an already loaded provisioning resource, saves it and refreshes its
 * resource mapping. Validation requires the external resource, the activation and the provisioning
 * resource. doProcess finds the activation's resource provider and lets ProvisioningService apply
 * the external fields. It then saves through the provider manager and dispatches a
 * ResourceMappingUpdate for the saved result. A non-null save result becomes the body with a
 * success code; a null result or a RynsException gives a failure code. ResourcePutHandler builds
 * the input that this handler consumes.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProviderManager;
import io.garnozo.platform.core.provisioning.ProvisioningService;
import io.garnozo.platform.core.provisioning.ResourceMappingUpdate;
import io.garnozo.platform.core.provisioning.ResourceUpdate;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = ResourceUpdate.In.class)
public class ResourceUpdateHandler implements SteppableHandler<ResourceUpdate.In, ProvisioningResource> {


    /**
     * Used only in the RynsException path of doProcess.
     */
    private static final Logger LOGGER = Logger.getLogger(ResourceUpdateHandler.class);

    final List<HandlerStep<ResourceUpdate.In, ProvisioningResource>> validationSteps = List.of(
        ProvisioningUtils::checkProvisioningParams,
        this::doValidations
    );


    final List<HandlerStep<ResourceUpdate.In, ProvisioningResource>> processingSteps = List.of(
        this::doProcess
    );


    @Override
    public
    Collection<HandlerStep<ResourceUpdate.In, ProvisioningResource>>
    getValidationSteps() {
        return validationSteps;
    }

    @Override
    public
    Collection<HandlerStep<ResourceUpdate.In, ProvisioningResource>>
    getProcessingSteps() {
        return processingSteps;
    }

    /**
     * The three checks are independent, so every missing field is reported together, and each one
     * as MISSING_OR_INVALID_REQUIRED_FIELD.
     */
    public
    void
    doValidations(
        final RequestContext rc,
        final ResourceUpdate.In in,
        final Output.Buildable<ProvisioningResource> response) {

        ValidationTypes.Enum validationType = ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD;
        if (in.getExternalResource() == null) {
            response.addValidationResponseCode(rc, in, validationType, "externalResource");
        }

        validationType = ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD;
        if (in.getActivation() == null) {
            response.addValidationResponseCode(rc, in, validationType, "activation");
        }

        validationType = ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD;
        if (in.getProvisioningResource() == null) {
            response.addValidationResponseCode(rc, in, validationType, "provisioningResource");
        }
    }

    public
    void
    doProcess(
        final RequestContext rc,
        final ResourceUpdate.In in,
        final Output.Buildable<ProvisioningResource> response) {

        try {
            final ProvisioningResourceProvider resourceProvider =
                (ProvisioningResourceProvider)
                    ProvisioningResourceProviderManager.get(rc).getResource(
                        rc, in.getActivation().getResourceProviderId()
                    );

            // The external data is applied through updateFromExternal before saveResource receives
            // the same provisioning resource and external resource.
            ProvisioningService.get(rc).updateFromExternal(
                rc, in.getExternalResource(), in.getProvisioningResource(),  in
            );

            final ProvisioningResource savedResource =
                ProvisioningResourceProviderManager.get(rc).
                    saveResource(rc, resourceProvider, in.getProvisioningResource(), in.getExternalResource());

            // The mapping update runs before savedResource is checked, using whatever the save
            // returned.
            updateResourceMapping(rc, in.getActivation(), in.getProvisioningResource(), savedResource, in.getExternalResource());

            // The body is set only for a non-null saved resource; a null result leaves the
            // response with a failure code and no body.
            if (savedResource != null) {
                response.body.set(savedResource);
                response.addSuccessResponseCode(rc, in);
            } else {
                response.addFailureResponseCode(rc, in);
            }

        } catch (RynsException e) {
            final String message = String.format("Unable to update a resource for activation: %s", in.getActivation());
            LOGGER.error(rc, e, message, in.getActivation());
            LOGGER.error(rc, String.format("RynsException message: %s", e.getMessage()));
            response.addFailureResponseCode(rc, in, message);
        }

    }

    /**
     * Builds a ResourceMappingUpdate input from the saved resource, the external id that
     * ProvisioningUtils.extractExternalResourceId takes from the external resource, and the
     * activation. It then dispatches that input through InputHandler.
     */
    private
    void
    updateResourceMapping(
        final RequestContext rc,
        final Activation activation,
        final ProvisioningResource provisioningResource,
        final ProvisioningResource savedResource,
        final ResourceExternal resourceExternal) {


        final ResourceMappingUpdate.In.Buildable putResourceMapping
            = new ResourceMappingUpdate.In.Buildable();

        putResourceMapping.resource.set(savedResource);
        putResourceMapping.externalResourceId.set(
            ProvisioningUtils.extractExternalResourceId(resourceExternal));
        putResourceMapping.activation.set(activation);

        putResourceMapping.build();
        InputHandler.handle(rc, putResourceMapping);
    }

}
