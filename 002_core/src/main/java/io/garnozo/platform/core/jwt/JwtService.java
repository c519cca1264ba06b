/*
 * A service, looked up from the RequestContext by its ServiceType, that verifies and decodes
 * encoded tokens and also builds and signs new ones. Both operations use a java.security.Key
 * supplied by the caller.
 */
package io.garnozo.platform.core.jwt;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

import java.security.Key;
import java.util.Map;

public interface JwtService extends Service {

    ServiceType<JwtService> BINDING_TYPE = ServiceType.of(JwtService.class);

    static JwtService get(final RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }

    Jwt parseAndVerifyWithKey(final RequestContext rc, final String encodedToken, final Key key);

    /**
     * Unlike parsing, building takes no RequestContext; the algorithm is passed as a plain string.
     */
    Jwt buildAndSignWithKey(final Map<String, Object> header, final Map<String, ?> payload, final Key key,
            final String algorithm);

}
