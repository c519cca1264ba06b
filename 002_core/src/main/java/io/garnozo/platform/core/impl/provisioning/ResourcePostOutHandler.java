/*
 * Handles a ResourcePostOut request by sending one local resource to the external system of an
 * enabled activation and returning the external copy it gets back. Validation runs the shared
 * provisioning parameter check and then an empty local hook. Processing looks up the activation
 * and refuses the request if a resource mapping already links the resource to it. Only for an HTTP
 * outbound transporter does it convert the resource to its external form, serialize it to JSON and
 * post it through the external HTTP request handler, wrapping the parsed reply in a small response
 * body.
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
import io.garnozo.platform.core.provisioning.ResourcePostOut;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = ResourcePostOut.In.class)
public class ResourcePostOutHandler implements SteppableHandler<ResourcePostOut.In, ResourcePostOut.Out> {

    /**
     * Validation steps held as an immutable list: the shared provisioning parameter check, then
     * this handler's own no-op hook.
     */
    final List<HandlerStep<ResourcePostOut.In, ResourcePostOut.Out>> validationSteps = List.of(
            ProvisioningUtils::checkProvisioningParams,
            this::doValidations);

    final List<HandlerStep<ResourcePostOut.In, ResourcePostOut.Out>> processingSteps = List.of(
            this::doProcess);

    @Override
    public Collection<HandlerStep<ResourcePostOut.In, ResourcePostOut.Out>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<ResourcePostOut.In, ResourcePostOut.Out>> getProcessingSteps() {
        return processingSteps;
    }

    public void doValidations(
            RequestContext rc,
            ResourcePostOut.In in,
            Output.Buildable<ResourcePostOut.Out> response) {
        // no op
    }

    public void doProcess(
            RequestContext rc,
            ResourcePostOut.In in,
            Output.Buildable<ResourcePostOut.Out> response) {

        /**
         * Get enabled activation for the params.
         */
        ActivationManager activationManager = ActivationManager.get(rc);
        // Every later step depends on this activation: the mapping lookup, the transporter choice,
        // and the URL, headers and reference id of the outgoing request.
        Activation activation = activationManager.getEnabledActivation(rc, in);

        /**
         * Get if the resource mapping id exists.
         */
        ResourceMappingManager resourceMappingManager = ResourceMappingManager.get(rc);
        ResourceMapping existingMapping = resourceMappingManager.getMapping(rc, in.getResource(), activation);
        // A mapping means the resource was already pushed for this activation, so a second post is
        // refused with ALREADY_EXISTS and nothing is sent.
        if (existingMapping != null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.ALREADY_EXISTS, "ResourceMapping");
            return;
        }

        /**
         * Post to external url.
         */
        OutboundTransporter outboundTransporter = activationManager.getOutBoundTransporter(rc, activation);

        // A null transporter also fails instanceof, so it falls to the NOT_SUPPORTED branch along
        // with any other transporter type.
        if (outboundTransporter instanceof HttpOutboundTransporter) {
            ResourceExternal resourceExternal = ProvisioningService.get(rc).convertToExternalResource(rc, in.getResource(), in);
            String resourceJson = JsonUtils.toJsonString(resourceExternal);
            var transporter = (HttpOutboundTransporter)outboundTransporter;

            // The success code is added whatever the external reply contained, since
            // httpTransporter only reads the reply body and reports no failure of its own.
            response.body.set(new Resp(httpTransporter(rc, activation, transporter, resourceJson)));
            response.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));
        } else {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_SUPPORTED, "OutboundTransporter: %s", Optional2.supplyNullSafe(() -> outboundTransporter.getClass().getName()).get());
        }
    }

    /**
     * Builds a POST to the transporter's URL with JSON headers for this activation, sends it
     * through InputHandler and parses the reply body as a ResourceExternalMap. The reference id
     * joins the class simple name with the application, schema and environment ids, e.g.
     * ResourcePostOutHandler.app1.schemaA.prod for ids app1, schemaA and prod.
     */
    private ResourceExternal httpTransporter(RequestContext rc, Activation activation, HttpOutboundTransporter transporter, String body) {
        var extReq =  new ExternalHttpRequest.In.Buildable();
        extReq.method.set(HttpMethods.POST);
        extReq.url.set(transporter.getUrl(rc, activation, null));
        extReq.headers.set(ProvisioningUtils.jsonHeaders(rc, activation, transporter));
        extReq.referenceId.set(String.format("%s.%s.%s.%s",
                ResourcePostOutHandler.class.getSimpleName(),
                activation.getApplicationId(),
                activation.getSchemaId(),
                activation.getEnvironmentId()));
        extReq.body.set(body);
        extReq.build();

        Output<ExternalHttpRequest.Out> out = InputHandler.handle(rc, extReq);

        // The raw response body text is taken as is and handed to the JSON parser below.
        String externalJson = Optional2.ofNullSafe(out)
                .map(r -> r.getBody().getResponseBody())
                .get();

        return JsonUtils.fromJsonString(externalJson, ResourceExternalMap.class);

    }

    /**
     * Immutable holder for the external resource parsed from the reply, exposed as the handler's
     * output body.
     */
    private static class Resp implements ResourcePostOut.Out {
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
