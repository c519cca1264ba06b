/*
 * Handles ResourceCreate requests. Validation runs the shared provisioning checks and then
 * requires an external resource and an activation. Processing asks the activation's provider to
 * create a blank resource and fills it from the external resource through ProvisioningService. It
 * then saves the resource and records a mapping between the saved resource and the external id.
 * Filling must come before saving so the stored resource carries the values, and the mapping uses
 * the saved instance.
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
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProviderManager;
import io.garnozo.platform.core.provisioning.ProvisioningService;
import io.garnozo.platform.core.provisioning.ResourceCreate;
import io.garnozo.platform.core.provisioning.ResourceMappingCreate;
import io.garnozo.platform.core.request.RequestContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = ResourceCreate.In.class)
public class ResourceCreateHandler implements SteppableHandler<ResourceCreate.In, ProvisioningResource> {

    /**
     * These are instance fields because they hold method references bound to this handler.
     * checkProvisioningParams is listed before doValidations.
     */
    final List<HandlerStep<ResourceCreate.In, ProvisioningResource>> validationSteps = List.of(
            ProvisioningUtils::checkProvisioningParams,
            this::doValidations
    );

    final List<HandlerStep<ResourceCreate.In, ProvisioningResource>> processingSteps = List.of(
            this::doProcess
    );

    private static final Logger LOGGER = Logger.getLogger(ResourceCreateHandler.class);

    @Override
    public Collection<HandlerStep<ResourceCreate.In, ProvisioningResource>> getValidationSteps() {
        return validationSteps;
    }
    @Override
    public Collection<HandlerStep<ResourceCreate.In, ProvisioningResource>> getProcessingSteps() {
        return processingSteps;
    }

    /**
     * Both checks run independently, so a request missing both fields gets two validation codes.
     */
    public void doValidations(RequestContext rc, ResourceCreate.In in, Output.Buildable<ProvisioningResource> response) {
        if(in.getExternalResource() == null)
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD
                    , "externalResource");
        if(in.getActivation() == null)
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD
                    , "activation");
    }

    /**
     * Only RynsException is caught; any other exception leaves this method.
     */
    public void doProcess(RequestContext rc, ResourceCreate.In in, Output.Buildable<ProvisioningResource> response) {
        try {
            ProvisioningResourceProviderManager provisioningResourceProviderManager = ProvisioningResourceProviderManager.get(rc);
            // The provider is found by the activation's resource provider id and cast to
            // ProvisioningResourceProvider.
            ProvisioningResourceProvider resourceProvider = (ProvisioningResourceProvider)
                    provisioningResourceProviderManager.getResource(rc, in.getActivation().getResourceProviderId());
            ProvisioningResource provisioningResource =
                    provisioningResourceProviderManager.createNewResource(rc, resourceProvider,in.getActivation(),in.getExternalResource());

            // The failure message carries the external id from extractExternalResourceId, which is
            // null when the external map has no "id".
            if(provisioningResource == null) {
                response.addFailureResponseCode(rc, in, "Unable to create new resource for activation: %s, external: %s",
                        in.getActivation(), ProvisioningUtils.extractExternalResourceId(in.getExternalResource()));
                return;
            }

            // The create request itself serves as the ProvisioningRequest, so its schema picks the
            // attributes that get written.
            ProvisioningService.get(rc)
                    .updateFromExternal(rc, in.getExternalResource(), provisioningResource, in);

            ProvisioningResource savedResource =
                    ProvisioningResourceProviderManager.get(rc)
                            .saveResource(rc, resourceProvider, provisioningResource,
                            in.getExternalResource());

            if(savedResource == null) {
                response.addFailureResponseCode(rc, in, "Unable to save resource activation: %s", in.getActivation());
                return;
            }

            // The mapping is created after a successful save and before the body is set, so it
            // links the saved instance to the external id.
            createResourceMapping(rc, in, provisioningResource, savedResource);

            response.body.set(savedResource);
            response.addSuccessResponseCode(rc, in);
        } catch(RynsException e) {
            // The failure is logged three times: with the exception, as its message, and as a full
            // stack trace printed into a string. The message then becomes the failure code text.
            LOGGER.error(rc, e, "Unable to create a resource for activation: %s", in.getActivation());

            LOGGER.error(rc, e.getMessage());
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            LOGGER.error(rc, sw.toString());
            response.addFailureResponseCode(rc, in, e.getMessage());
        }
    }

    /**
     * The mapping goes through InputHandler.handle as a separate ResourceMappingCreate request.
     * Its result is not read here, so the create response does not reflect it.
     */
    private void createResourceMapping(RequestContext rc, ResourceCreate.In in, ProvisioningResource provisioningResource, ProvisioningResource savedResource) {
        ResourceMappingCreate.In.Buildable postResourceMapping = new ResourceMappingCreate.In.Buildable();
        postResourceMapping.resource.set(savedResource);
        postResourceMapping.externalResourceId.set(ProvisioningUtils.extractExternalResourceId(in.getExternalResource()));
        postResourceMapping.activation.set(in.getActivation());
        postResourceMapping.build();
        InputHandler.handle(rc, postResourceMapping);
    }
}
