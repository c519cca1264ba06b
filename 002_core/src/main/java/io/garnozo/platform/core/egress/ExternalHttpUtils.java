/*
 * Sends an external HTTP request through InputHandler and returns either the response text or that
 * text parsed into an external resource, with the resource helper returning null when no text
 * comes back.
 */
package io.garnozo.platform.core.egress;

import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

/**
 * Utility methods for handling external HTTP requests
 */
public interface ExternalHttpUtils {

    Logger LOGGER = Logger.getLogger(ExternalHttpUtils.class);

    static String getStringOrNull(final RequestContext rc, final ExternalHttpRequest.In extHttpReq) {

        // External HTTP request handling
        Output<ExternalHttpRequest.Out> response = InputHandler.handle(rc, extHttpReq);
        // The response text is read from the output's body through Optional2 rather than by
        // calling getBody on the output directly.
        return Optional2.ofNullSafe(response).map(r -> r.getBody().getResponseBody()).get();

    }

    static ResourceExternal getExternalResourceOrNull(final RequestContext rc, final ExternalHttpRequest.In extHttpReq) {

        String jsonString = ExternalHttpUtils.getStringOrNull(rc, extHttpReq);

        // Null or empty response text returns null without calling the parser; any other text,
        // including text that is not JSON, is left to ResourceExternalMap.parse.
        if(!Strings.isNullOrEmpty(jsonString)) {
            return ResourceExternalMap.parse(jsonString);
        }

        return null;

    }
}
