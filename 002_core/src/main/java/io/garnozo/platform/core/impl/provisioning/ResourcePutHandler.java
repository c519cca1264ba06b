/*
 * Handles a put of a provisioning resource by finding the stored resource named by resourceId and
 * handing its update to the ResourceUpdate handler. The provisioning-parameter checks and the
 * field checks in doValidations run before doProcess. doProcess gets the enabled activation and
 * its resource provider. getResourceToUpdate looks up the target and rejects the request when a
 * different stored resource already matches the incoming external data. updateResource then
 * dispatches a ResourceUpdate input, and its response codes are copied here; on success the saved
 * resource is converted back to external form as the body.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProviderManager;
import io.garnozo.platform.core.provisioning.ProvisioningService;
import io.garnozo.platform.core.provisioning.ResourcePut;
import io.garnozo.platform.core.provisioning.ResourceUpdate;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * InputHandler routes ResourcePut.In inputs to this class under the "default" service.
 */
@HandlerBinding(service = "default", value = ResourcePut.In.class)
public class ResourcePutHandler implements SteppableHandler<ResourcePut.In, ResourceExternal> {

    /**
     * Steps run in list order, so the shared provisioning checks come before the field checks.
     */
    private final List<HandlerStep<ResourcePut.In, ResourceExternal>> validationSteps = List.of(
        ProvisioningUtils::checkProvisioningParams,
        this::doValidations
    );


    private final List<HandlerStep<ResourcePut.In, ResourceExternal>> processingSteps = List.of(
        this::doProcess
    );


    @Override
    public
    Collection<HandlerStep<ResourcePut.In, ResourceExternal>>
    getValidationSteps() {
        return validationSteps;
    }

    @Override
    public
    Collection<HandlerStep<ResourcePut.In, ResourceExternal>>
    getProcessingSteps() {
        return processingSteps;
    }

    /**
     * Each check adds its own code without returning early, so a request missing both fields gets
     * two codes.
     */
    public
    void
    doValidations(
        final RequestContext rc,
        final ResourcePut.In in,
        final Output.Buildable<ResourceExternal> response) {

        // validationType is reassigned before each check, so externalResource reports
        // MISSING_OR_INVALID_REQUIRED_FIELD and resourceId reports MISSING_REQUIRED_FIELD.
        ValidationTypes.Enum validationType = ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD;
        if (in.getExternalResource() == null) {
            response.addValidationResponseCode(rc, in, validationType, "externalResource");
        }

        validationType = ValidationTypes.Enum.MISSING_REQUIRED_FIELD;
        if (Utils.isNullOrEmpty(in.getResourceId())) {
            response.addValidationResponseCode(rc, in, validationType, "resourceId");
        }
    }

    public
    void
    doProcess(
        final RequestContext rc,
        final ResourcePut.In in,
        final Output.Buildable<ResourceExternal> response) {

        // The activation's resource provider id picks the provider used for both lookups below.
        final Activation activation = ProvisioningUtils.getEnabledActivation(rc, in);
        //
        // Get an existing resource.
        //
        final ProvisioningResourceProvider resourceProvider =
            (ProvisioningResourceProvider)
                ProvisioningResourceProviderManager.get(rc).getResource(
                    rc, activation.getResourceProviderId()
                );

        // A null result means getResourceToUpdate has already added a NOT_FOUND or
        // OTHER_EXISTING_RESOURCES_FOUND code, so processing stops with no body.
        final ProvisioningResource resourceToUpdate = getResourceToUpdate(rc, in, response, resourceProvider, activation);
        if (resourceToUpdate == null) {
            return;
        }

        Output<ProvisioningResource> updateOutput = updateResource(rc, in, activation, resourceToUpdate);

        // Codes are copied before the failure check, so a failed nested update still reports its
        // reasons on this response.
        response.copyResponseCodes(updateOutput);
        if (!Output.isFailure(updateOutput)) {
            final ResourceExternal newResource =
                ProvisioningService.get(rc).convertToExternalResource(rc, updateOutput.getBody(), in);
            response.body.set(newResource);
        }
    }

    /**
     * fromOther copies the shared request fields from the put input. The external resource, the
     * stored resource and the activation are then set, which are the three fields
     * ResourceUpdateHandler requires. The returned output carries the saved ProvisioningResource.
     */
    private
    Output<ProvisioningResource>
    updateResource(
        RequestContext rc,
        ResourcePut.In in,
        Activation activation,
        ProvisioningResource resourceToUpdate) {

        final ResourceUpdate.In.Buildable updateResource = new ResourceUpdate.In.Buildable();
        updateResource.fromOther(in);

        updateResource.externalResource.set(in.getExternalResource());
        updateResource.provisioningResource.set(resourceToUpdate);
        updateResource.activation.set(activation);
        updateResource.build();
        return InputHandler.handle(rc, updateResource);
    }

    /**
     * Returns the resource to update, or null after adding a code. It first finds the resource by
     * id, then fetches the stored resources that match the incoming external resource. No match
     * passes, more than one is a conflict, and a single match passes only if it has the same id.
     * Example: updating "a" while the data matches only "b" adds OTHER_EXISTING_RESOURCES_FOUND
     * and returns null.
     */
    private
    ProvisioningResource
    getResourceToUpdate(
        final RequestContext rc,
        final ResourcePut.In in,
        final Output.Buildable<ResourceExternal> response,
        final ProvisioningResourceProvider<ProvisioningResource> resourceProvider,
        final Activation activation) {

        final ProvisioningResource resourceToUpdate = getProvisioningResourceById(rc, in, resourceProvider, activation);

        if (resourceToUpdate == null) {
            response.addValidationResponseCode(
                rc, in, ValidationTypes.Enum.NOT_FOUND, "ProvisioningResource");
            return null;
        }
        // The matching stream is collected into a list so that its size can choose between the
        // cases below.
        final List<ProvisioningResource> prs =
            Optional2.ofNullSafe(
                ProvisioningResourceProviderManager.get(rc).
                    getMatchingResources(rc, resourceProvider, in.getExternalResource(), activation)
                )
                .get()
                .collect(Collectors.toList());

        if (prs.size() > 0) {
            if (prs.size() > 1) {
                response.addValidationResponseCode(
                    rc, in, ValidationTypes.Enum.OTHER_EXISTING_RESOURCES_FOUND, "ProvisioningResource");
                return null;
            }

            final ProvisioningResource matchedResource =
                prs.get(0);

            // A null entry in a one-element list is treated as no conflict.
            if (matchedResource != null) {
                if (!resourceToUpdate.getId().equals(matchedResource.getId())) {

                    response.addValidationResponseCode(
                        rc, in, ValidationTypes.Enum.OTHER_EXISTING_RESOURCES_FOUND, "ProvisioningResource");
                    return null;
                }
            }
        }
        return resourceToUpdate;
    }

    /**
     * Builds an EQUAL filter on the id field with the requested resourceId and returns any one
     * result, or null when none is found. If several results share the id, findAny returns one of
     * them with no fixed choice.
     */
    private
    ProvisioningResource
    getProvisioningResourceById(
        final RequestContext rc,
        final ResourcePut.In in,
        final ProvisioningResourceProvider<ProvisioningResource> provider,
        final Activation activation) {
        //
        // Look up the resource by its id.
        //
        final QueryFilter<ProvisioningResource> filter =
            FilterOps.EQUAL.queryFilter(ProvisioningResource.FIELDS.id(), in.getResourceId());

        return Optional2.ofNullSafe(
            ProvisioningResourceProviderManager.get(rc).getProvisioningResources(rc, provider, filter, activation))
            .apply(prs -> prs.findAny().orElse(null));
    }

}
