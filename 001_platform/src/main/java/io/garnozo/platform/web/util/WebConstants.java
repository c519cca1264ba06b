/*
 * Holds shared keys: an origin-URL property name and the Content-Type header name.
 */
package io.garnozo.platform.web.util;

public interface WebConstants {

    String HTTP_ORIGIN_URL = "io.garnozo.platform.web.http.origin.url";
    String CONTENT_TYPE = "Content-Type";
}
