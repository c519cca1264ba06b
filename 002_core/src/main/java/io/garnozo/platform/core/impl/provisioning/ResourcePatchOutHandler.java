/*
 * Pushes a local resource's current state to an external system as an HTTP PATCH. Validation runs
 * the shared provisioning parameter check, then an empty local step. Processing finds the enabled
 * activation and its outbound transporter and supports only HTTP transporters. It converts the
 * resource to external form as JSON, finds the external id through the resource mapping, and sends
 * the request through the generic input handler. The JSON response is parsed back into a
 * ResourceExternal and returned in a small Out wrapper.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.HttpOutboundTransporter;
import io.garnozo.platform.core.provisioning.OutboundTransporter;
import io.garnozo.platform.core.provisioning.ProvisioningService;
import io.garnozo.platform.core.provisioning.ResourceMapping;
import io.garnozo.platform.core.provisioning.ResourceMappingManager;
import io.garnozo.platform.core.provisioning.ResourcePatchOut;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = ResourcePatchOut.In.class)
public class ResourcePatchOutHandler implements SteppableHandler<ResourcePatchOut.In, ResourcePatchOut.Out> {
    /**
     * Steps run in list order, so the shared provisioning check runs before doValidations.
     */
    private final List<HandlerStep<ResourcePatchOut.In, ResourcePatchOut.Out>> validationSteps = List.of(
            ProvisioningUtils::checkProvisioningParams,
            this::doValidations);

    private final List<HandlerStep<ResourcePatchOut.In, ResourcePatchOut.Out>> processingSteps = List.of(
            this::doProcess);

    @Override
    public Collection<HandlerStep<ResourcePatchOut.In, ResourcePatchOut.Out>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<ResourcePatchOut.In, ResourcePatchOut.Out>> getProcessingSteps() {
        return processingSteps;
    }

    public void doValidations(RequestContext rc, ResourcePatchOut.In in, Output.Buildable<ResourcePatchOut.Out> response) {
        // Nothing to do at this point
    }

    public void doProcess(RequestContext rc, ResourcePatchOut.In in, Output.Buildable<ResourcePatchOut.Out> response) {
        final ActivationManager activationManager = ActivationManager.get(rc);
        final Activation activation = activationManager.getEnabledActivation(rc, in);
        final OutboundTransporter outboundTransporter = activationManager.getOutBoundTransporter(rc, activation);
        // instanceof is false for null as well as for non-HTTP transporters, so a missing
        // transporter also lands in the NOT_SUPPORTED branch.
        if (outboundTransporter instanceof HttpOutboundTransporter) {
            ProvisioningService provisioningService = ProvisioningService.get(rc);
            final ResourceExternal resourceExternal = provisioningService.convertToExternalResource(rc, in.getResource(), in);
            final String resourceJson = JsonUtils.toJsonString(resourceExternal);
            // The mapping is found by the resource's id and the activation's application id.
            // Without a mapping no external id exists to address.
            final String externalResourceId = Optional2.ofNullSafe(ResourceMappingManager.get(rc).getMapping(rc, in.getResource(), activation))
                    .map(ResourceMapping::getExternalResourceId).get();
            // With no external id, the request stops with NOT_FOUND before any HTTP call, since
            // the URL cannot be formed.
            if (externalResourceId == null) {
                response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_FOUND, "existing ResourceMapping");
                return;
            }
            response.body.set(new ResourcePatchOutHandler.Resp(
                    httpTransporter(rc, activation, (HttpOutboundTransporter) outboundTransporter, externalResourceId, resourceJson)));
            response.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));
        } else {
            // The class-name lookup goes through supplyNullSafe because this branch is also
            // reached when the transporter is null.
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_SUPPORTED, "OutboundTransporter: %s",
                    Optional2.supplyNullSafe(() -> outboundTransporter.getClass().getName()).get());
        }
    }

    private ResourceExternal httpTransporter(RequestContext rc, Activation activation, HttpOutboundTransporter transporter, String externalResourceId, String body) {
        final ExternalHttpRequest.In.Buildable extReq = new ExternalHttpRequest.In.Buildable();
        extReq.method.set(HttpMethods.PATCH);
        // The URL ends in the external id of the resource's mapping, as a GET out of one resource.
        extReq.url.set(transporter.getUrl(rc, activation, externalResourceId));
        extReq.headers.set(ProvisioningUtils.jsonHeaders(rc, activation, transporter));
        // The reference id joins the class simple name, application id, schema id and environment
        // id with dots. For example, application a1, schema s2 and environment e3 give
        // ResourcePatchOutHandler.a1.s2.e3.
        extReq.referenceId.set(String.format("%s.%s.%s.%s", ResourcePatchOutHandler.class.getSimpleName(), activation.getApplicationId(),
                activation.getSchemaId(), activation.getEnvironmentId()));
        extReq.body.set(body);
        // build() is called before the request is handed to InputHandler.handle, which dispatches
        // it to whichever handler is bound to ExternalHttpRequest.In.
        extReq.build();
        final Output<ExternalHttpRequest.Out> out = InputHandler.handle(rc, extReq);
        // The external system's raw response body is taken as JSON and read into a map-backed
        // ResourceExternal, so any fields it returns are kept.
        final String externalJson = Optional2.ofNullSafe(out).map(r -> r.getBody().getResponseBody()).get();
        return JsonUtils.fromJsonString(externalJson, ResourceExternalMap.class);
    }

    /**
     * Immutable holder that adapts the parsed external resource to the ResourcePatchOut.Out
     * interface.
     */
    private static class Resp implements ResourcePatchOut.Out {

        private final ResourceExternal resourceExternal;

        Resp(ResourceExternal resourceExternal) {
            this.resourceExternal = resourceExternal;
        }

        @Override
        public ResourceExternal getResourceExternal() {
            return resourceExternal;
        }
    }
}
