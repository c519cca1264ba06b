/*
 * A JSON Web Token held as a header map, a payload map and its encoded compact string.
 */
package io.garnozo.platform.core.jwt;

import java.util.Map;

public interface Jwt {

    Map<String, ?> getHeader();

    Map<String, ?> getPayload();

    String getEncodedToken();

}
