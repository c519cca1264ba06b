/*
 * Sends a local provisioning resource to an external system as an HTTP PUT. doProcess gets the
 * enabled activation and requires an existing resource mapping, which supplies the external id. It
 * continues only when the activation's outbound transporter is an HttpOutboundTransporter. The
 * resource is converted to external form and serialized to JSON. httpTransporter sends it through
 * an ExternalHttpRequest input and parses the JSON reply, which Resp wraps as the body. Any other
 * transporter type ends with a NOT_SUPPORTED validation code that names its class.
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
import io.garnozo.platform.core.provisioning.ResourcePutOut;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.List;

/**
 * InputHandler routes ResourcePutOut.In inputs to this class under the "default" service.
 */
@HandlerBinding(service = "default", value = ResourcePutOut.In.class)
public class ResourcePutOutHandler implements SteppableHandler<ResourcePutOut.In, ResourcePutOut.Out> {

    /**
     * Read-only output that holds the external resource parsed from the remote reply.
     */
    private static class Resp implements ResourcePutOut.Out {

        private final ResourceExternal resourceExternal;

        Resp(final ResourceExternal resourceExternal) {
            this.resourceExternal = resourceExternal;
        }

        @Override
        public ResourceExternal getResourceExternal() {
            return resourceExternal;
        }
    }


    /**
     * The provisioning parameter checks run before doValidations.
     */
    final List<HandlerStep<ResourcePutOut.In, ResourcePutOut.Out>> validationSteps = List.of(
        ProvisioningUtils::checkProvisioningParams,
        this::doValidations
    );

    final List<HandlerStep<ResourcePutOut.In, ResourcePutOut.Out>> processingSteps = List.of(
        this::doProcess
    );

    @Override
    public
    Collection<HandlerStep<ResourcePutOut.In, ResourcePutOut.Out>>
    getValidationSteps() {
        return validationSteps;
    }

    @Override
    public
    Collection<HandlerStep<ResourcePutOut.In, ResourcePutOut.Out>>
    getProcessingSteps() {
        return processingSteps;
    }

    public
    void
    doValidations(
        final RequestContext rc,
        final ResourcePutOut.In in,
        final Output.Buildable<ResourcePutOut.Out> response) {
    }

    public
    void
    doProcess(
        final RequestContext rc,
        final ResourcePutOut.In in,
        final Output.Buildable<ResourcePutOut.Out> response) {

        //
        // Get the activation and the resource mapping.
        //
        final ActivationManager activationManager = ActivationManager.get(rc);
        final Activation activation = activationManager.getEnabledActivation(rc, in);

        final ResourceMappingManager resourceMappingManager =
            ResourceMappingManager.get(rc);

        // Without a mapping there is no external id to address, so a NOT_FOUND code is added and
        // nothing is sent.
        final ResourceMapping existingMapping =
            resourceMappingManager.getMapping(rc, in.getResource(), activation);

        if (existingMapping == null) {
            response.addValidationResponseCode(
                rc, in, ValidationTypes.Enum.NOT_FOUND, "existing ResourceMapping");
            return;
        }

        final OutboundTransporter outboundTransporter = activationManager.getOutBoundTransporter(rc, activation);
        // The type check is the only gate for sending; the cast below relies on it.
        if (outboundTransporter instanceof HttpOutboundTransporter) {
            //
            // Convert to external
            //
            final ResourceExternal resourceExternal =
                ProvisioningService.get(rc).
                    convertToExternalResource(rc, in.getResource(), in);

            // The request body is the JSON of the converted external resource, not of the local
            // resource.
            final String resourceJson = JsonUtils.toJsonString(resourceExternal);

            response.body.set(new Resp(
                    httpTransporter(rc, activation, (HttpOutboundTransporter) outboundTransporter,
                        existingMapping.getExternalResourceId(), resourceJson)
                )
            );

            // SUCCESS is added after the body has been set from the parsed reply.
            response.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));

        } else {
            // The %s in the message template is filled with the transporter's class name, fetched
            // through Optional2.supplyNullSafe.
            response.addValidationResponseCode(
                rc, in, ValidationTypes.Enum.NOT_SUPPORTED, "OutboundTransporter: %s",
                Optional2.supplyNullSafe(() -> outboundTransporter.getClass().getName()).get()
            );
        }
    }

    /**
     * Builds a PUT request from the transporter's URL for the external id, the JSON headers from
     * ProvisioningUtils, a reference id and the given body. It dispatches the request through
     * InputHandler and parses the response body string as a ResourceExternalMap.
     */
    private
    ResourceExternal
    httpTransporter(
        final RequestContext rc,
        final Activation activation,
        final HttpOutboundTransporter transporter,
        final String externalResourceId,
        final String body) {

        //
        // Send the external request.
        //
        final ExternalHttpRequest.In.Buildable extReq = new ExternalHttpRequest.In.Buildable();

        extReq.method.set(HttpMethods.PUT);
        // The URL ends in the mapping's external id, as a GET out of one resource.
        extReq.url.set(transporter.getUrl(rc, activation, externalResourceId));
        extReq.headers.set(ProvisioningUtils.jsonHeaders(rc, activation, transporter));
        // The reference id joins the class's simple name with the activation's application, schema
        // and environment ids using dots. Example: "app1", "s1" and "dev" give
        // "ResourcePutOutHandler.app1.s1.dev".
        extReq.referenceId.set(
            String.format(
                "%s.%s.%s.%s", ResourcePutOutHandler.class.getSimpleName(),
                activation.getApplicationId(), activation.getSchemaId(), activation.getEnvironmentId())
        );
        extReq.body.set(body);

        extReq.build();
        Output<ExternalHttpRequest.Out> out = InputHandler.handle(rc, extReq);
        // Takes the raw response body string from the external request's output body.
        final String externalJson =
            Optional2.ofNullSafe(out).map(r -> r.getBody().getResponseBody()).get();

        return JsonUtils.fromJsonString(externalJson, ResourceExternalMap.class);

    }

}
