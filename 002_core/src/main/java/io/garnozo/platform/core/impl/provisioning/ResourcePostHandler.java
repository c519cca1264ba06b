/*
 * Creates a local provisioning resource from an external resource posted in. Validation runs the
 * shared provisioning check and requires the external resource. Processing finds the enabled
 * activation, asks the activation's resource provider whether a matching resource already exists,
 * and rejects duplicates. Otherwise it delegates creation to the handler bound to ResourceCreate.
 * On success it answers with the new id and the created resource converted back to external form.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProviderManager;
import io.garnozo.platform.core.provisioning.ProvisioningService;
import io.garnozo.platform.core.provisioning.ResourceCreate;
import io.garnozo.platform.core.provisioning.ResourcePost;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = ResourcePost.In.class)
public class ResourcePostHandler implements SteppableHandler<ResourcePost.In, ResourceExternal> {
    /**
     * The shared check runs first, then the externalResource presence check.
     */
    private final List<HandlerStep<ResourcePost.In, ResourceExternal>> validationSteps = List.of(
            ProvisioningUtils::checkProvisioningParams,
            this::doValidations);

    private final List<HandlerStep<ResourcePost.In, ResourceExternal>> processingSteps = List.of(
            this::doProcess);

    @Override
    public Collection<HandlerStep<ResourcePost.In, ResourceExternal>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<ResourcePost.In, ResourceExternal>> getProcessingSteps() {
        return processingSteps;
    }

    public void doValidations(RequestContext rc, ResourcePost.In in, Output.Buildable<ResourceExternal> response) {
        if (in.getExternalResource() == null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD,
                    "externalResource");
        }
    }

    public void doProcess(RequestContext rc, ResourcePost.In in, Output.Buildable<ResourceExternal> response) {
        final Activation activation = ProvisioningUtils.getEnabledActivation(rc, in);
        // Any match from the provider counts as existing, so a post that resembles a stored
        // resource is refused with ALREADY_EXISTS instead of creating a second one.
        if (!resourceExists(rc, activation, in.getExternalResource())) {
            final Output<ProvisioningResource> postOutput = createResource(rc, in, activation);
            // A null output or a null body from the nested create is reported as a generic
            // failure. Any response codes the nested handler produced are not copied onto this
            // response.
            if (postOutput != null && postOutput.getBody() != null) {
                successfulResourcePostResponse(rc, in, response, postOutput);
            } else {
                // error creating resource...
                response.addFailureResponseCode(rc, in, "Encountered an error while attempting to create the resource.");
            }
        } else {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.ALREADY_EXISTS, "resource");
        }
    }

    private Output<ProvisioningResource> createResource(RequestContext rc, ResourcePost.In in, Activation activation) {
        final ResourceCreate.In.Buildable postResource = new ResourceCreate.In.Buildable();
        // externalResource and activation are set after fromOther(in), so the nested request
        // carries these values whatever fromOther copied. The activation is the one resolved in
        // doProcess.
        postResource.fromOther(in);
        postResource.externalResource.set(in.getExternalResource());
        postResource.activation.set(activation);
        postResource.build();
        return InputHandler.handle(rc, postResource);
    }

    private boolean resourceExists(RequestContext rc, Activation activation, ResourceExternal resourceExternal) {
        final ActivationManager activationManager = ActivationManager.get(rc);
        final ProvisioningResourceProvider provider = activationManager.getResourceProvider(rc, activation);
        // Whether a resource exists depends entirely on the provider's matching rules for this
        // activation.
        final ProvisioningResource existingResource = getExistingResource(rc, resourceExternal, provider, activation);
        return existingResource != null;
    }

    private ProvisioningResource getExistingResource(RequestContext rc, ResourceExternal resourceExternal, ProvisioningResourceProvider<?> resourceProvider, Activation activation) {
        // findAny returns an arbitrary match when several resources match, which is enough here
        // because only existence is tested.
        return Optional2.ofNullSafe(ProvisioningResourceProviderManager.get(rc))
                .apply(c -> c.getMatchingResources(rc, resourceProvider, resourceExternal, activation)
                        .findAny().orElse(null));
    }

    private void successfulResourcePostResponse(RequestContext rc, ResourcePost.In in, Output.Buildable<ResourceExternal> response, Output<ProvisioningResource> postOutput) {
        ProvisioningService provisioningService = ProvisioningService.get(rc);
        final ResourceExternal newResource = provisioningService.convertToExternalResource(rc, postOutput.getBody(), in);
        // The success body is a map with two keys: "id", the new resource's id, and "resource",
        // its external form. For example, a created resource r7 yields id r7 plus the converted
        // resource under resource.
        ResourceExternalMap successJson = new ResourceExternalMap();
        successJson.setValue("id", postOutput.getBody().getId());
        successJson.setValue("resource", newResource);
        response.body.set(successJson);
        response.addSuccessResponseCode(rc, in);
    }

}
