/*
 * Fetches external resources for an activation over HTTP and parses them from the JSON response.
 * getExternalResources builds a GET request to the activation's outbound URL, adds an
 * Authorization header when one is available, and sends the request through InputHandler. It then
 * extracts the resources at the activation's configured JSON path. Successes return the resources
 * paired with the raw response. A missing response, or an exception that is not rethrown, is
 * logged and yields null. One shared instance, created in a static field, is handed out by get.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.exception.ExceptionService;
import io.garnozo.platform.core.impl.request.http.HttpMethods;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.impl.resource.ResourceExternalMapUtils;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.HttpOutboundTransporter;
import io.garnozo.platform.core.provisioning.OutboundTransporter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Tuple2;

import java.util.Collection;
import java.util.Map;

class HttpOutboundTransporterImpl extends JavaResource
        implements OutboundTransporter, HttpOutboundTransporter {
    private static final Logger LOGGER = Logger.getLogger(HttpOutboundTransporterImpl.class);

    /**
     * The instance id is "1" under the PROV_HTTP_OUTBOUND_TRANSPORTER resource type.
     * OutboundTransporterManagerImpl registers this single instance.
     */
    private static final HttpOutboundTransporterImpl SINGLETON = HttpOutboundTransporterImpl.builder(
            ResourceTypes.PROV_HTTP_OUTBOUND_TRANSPORTER,
            "1"
    ).build();

    public static HttpOutboundTransporterImpl.Builder builder(ResourceType resourceType, String instanceId) {
        return new HttpOutboundTransporterImpl.Builder(resourceType, instanceId);
    }

    private HttpOutboundTransporterImpl(HttpOutboundTransporterImpl.Builder builder) {
        super(builder);
    }

    static HttpOutboundTransporterImpl get() {
        return SINGLETON;
    }

    @Override
    public String getUrl(RequestContext rc, Activation activation, String resourceId) {
        // The URL comes entirely from ActivationManager for this activation and resource id.
        return ActivationManager.get(rc).getOutBoundUrl(rc, activation, resourceId);
    }

    @Override
    public Map<String, String> getHeaders(RequestContext rc, Activation activation) {
        // The application is looked up from the activation's application id, and its authorization
        // header is then requested from AuthenticationService.
        Application application = ApplicationManager.get(rc).getResource(rc, activation.getApplicationId());
        String authorizationHeader = AuthenticationService.get(rc).getAuthorizationHeader(rc, application);

        // A null or empty header results in no headers at all, rather than an empty Authorization
        // entry.
        if (Strings.isNullOrEmpty(authorizationHeader)) {
            return Map.of();
        }

        // Map.of returns an immutable map.
        return Map.of("Authorization", authorizationHeader);
    }

    @Override
    public Tuple2<Collection<ResourceExternal>, Object> getExternalResources(
            RequestContext rc,
            Activation activation,
            String resourceId
    ) {
        // The URL is kept in a local variable so the error log below can include it.
        String url = this.getUrl(rc, activation, resourceId);
        ExternalHttpRequest.In.Buildable extReq = new ExternalHttpRequest.In.Buildable();
        extReq.method.set(HttpMethods.GET);
        extReq.url.set(url);
        extReq.headers.set(this.getHeaders(rc, activation));
        // The reference id joins application, schema and environment ids with the simple name of
        // ResourceGetOutHandler. For example, ids a1, s1 and e1 give
        // "a1.s1.e1.ResourceGetOutHandler".
        extReq.referenceId.set(
                String.format(
                        "%s.%s.%s.%s",
                        activation.getApplicationId(),
                        activation.getSchemaId(),
                        activation.getEnvironmentId(),
                        ResourceGetOutHandler.class.getSimpleName()
                )
        );
        extReq.build();
        // The request is sent through the generic input-handler pipeline rather than an HTTP
        // client called directly.
        Output<ExternalHttpRequest.Out> out = InputHandler.handle(rc, extReq);

        try {
            // This is null when the output has no body. That case takes the else branch, which
            // logs an error and falls through to return null.
            ExternalHttpRequest.Out extRes = Output.bodyOrNull(out);
            if (extRes != null) {
                String externalJson = extRes.getResponseBody();
                // Resources are taken from the location in the response JSON named by the
                // activation's configured path.
                String externalJsonResourcePath = activation.getExternalJsonResourcesPath();
                Collection<ResourceExternal> resources = ResourceExternalMapUtils.getExternalResources(
                        externalJson,
                        externalJsonResourcePath
                );
                // The second element is the whole response object, not just its body, so callers
                // can still inspect it.
                return new Tuple2<>(resources, extRes);
            } else {
                HttpOutboundTransporterImpl.LOGGER.error(
                        rc,
                        "External Http Response not received activation: %s",
                        activation
                );
            }
        } catch (Exception e) {
            // ExceptionService decides which exceptions propagate. Any exception it does not
            // rethrow is logged here and then ends in the null return.
            ExceptionService.reThrowIfNeeded(rc, e);
            // This log call omits rc, unlike the one above. The codes come from the output's
            // response header when the output is non-null.
            HttpOutboundTransporterImpl.LOGGER.error(
                    "Unable to get external resources for application: %s, schema:%s url:%s, codes:%s",
                    activation.getApplicationId(),
                    activation.getSchemaId(),
                    url,
                    Optional2.ofNullSafe(out)
                            .map(r -> r.getResponseHeader().getResponseCodes())
                            .get()
            );
        }
        // Reached on both failure paths, so callers must handle a null tuple.
        return null;
    }

    public static class Builder extends JavaResource.Builder {
        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public HttpOutboundTransporterImpl build() {
            return new HttpOutboundTransporterImpl(this);
        }
    }
}
