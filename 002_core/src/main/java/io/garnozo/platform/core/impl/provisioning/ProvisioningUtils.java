/*
 * Static helpers shared by the provisioning handlers. checkProvisioningParams serves as a
 * validation step, and getEnabledActivation finds the activation it checks for. The remaining
 * helpers build JSON request headers, pull the "id" of an external resource, and copy response
 * headers into a metadata map. The interface holds only static members and a logger, so it needs
 * no implementation.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.HttpOutboundTransporter;
import io.garnozo.platform.core.provisioning.ProvisioningRequest;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.HashMap;
import java.util.Map;

public interface ProvisioningUtils {
    /**
     * A field in an interface is implicitly public, static and final, so this one logger is shared
     * by all callers.
     */
    static Logger LOGGER = Logger.getLogger(ProvisioningUtils.class);

    /**
     * Looks up the activation only when application, schema and environment are all present. A
     * missing field reports MISSING_REQUIRED_FIELD, and an absent enabled activation reports
     * NOT_FOUND. The request must also implement Input, or the cast throws ClassCastException.
     */
    static <In extends ProvisioningRequest, Out> void checkProvisioningParams(RequestContext rc, In in, Output.Buildable<Out> response) {
        if(Utils.isAnyNull(in.getApplication(), in.getSchema(), in.getEnvironment())) {
            response.addValidationResponseCode(rc, (Input) in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD
                    , "Provisioning Fields");
        }
        else {
            Activation activation = getEnabledActivation(rc, Utils.castOrNull(in, ProvisioningRequest.class));
            if (activation == null) {
                response.addValidationResponseCode(rc, (Input) in, ValidationTypes.Enum.NOT_FOUND, "activation");
            }
        }
    }

    static Activation getEnabledActivation(RequestContext rc, ProvisioningRequest in) {
        return ActivationManager.get(rc).getEnabledActivation(rc, in);
    }

    /**
     * The transporter's headers are copied so the Content-Type put below does not change its map.
     * Null headers become an empty map. This overwrites a header under this exact key. The map is
     * case-sensitive, so a differently cased key would stay alongside it.
     */
    static Map<String, String> jsonHeaders(RequestContext rc, Activation activation, HttpOutboundTransporter transporter) {
        Map<String, String> headers = new HashMap<>(Optional2.ofNullSafe(transporter.getHeaders(rc, activation)).orElse(new HashMap<>()));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Reads the "id" key and turns it into a string with Strings::valueOrNull. The cast relies on
     * that result being a String.
     */
    static String extractExternalResourceId(ResourceExternal resourceExternal) {
        return (String) Optional2.ofNullSafe(resourceExternal)
                .map("id", ResourceExternal::getValue)
                .map(Strings::valueOrNull).get();
    }

    /**
     * Only an ExternalHttpRequest.Out yields metadata: its headers are copied one by one into a
     * new map. Any other response is logged as an error and gives null.
     */
    static ResourceExternal extractMetadataFromExtResponse(RequestContext rc, Activation activation, Object out) {
        ExternalHttpRequest.Out extHttpResponse = Optional2.ofNullSafeCast(out, ExternalHttpRequest.Out.class)
                .get();
        if(extHttpResponse!=null) {
            ResourceExternalMap data = new ResourceExternalMap();
            Utils.nullSafeConsume(extHttpResponse.getHeaders(), m->m.forEach(data::put));
            return data;
        }
        LOGGER.error(rc, "Non ext http response for activation: %s out: %s", activation, out);

        return null;
    }
}
