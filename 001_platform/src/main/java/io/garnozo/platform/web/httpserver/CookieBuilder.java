/*
 * Assembles one Set-Cookie header value from a name, a value and up to three optional attributes.
 * Each setter stores one attribute and returns the builder, so calls chain. build() then writes
 * name=value followed by Max-Age, Path and Expires in that fixed order, and skips any attribute
 * that was never set.
 */
package io.garnozo.platform.web.httpserver;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Builds a Set-Cookie header value. Only the attributes that were set are written, and the value
 * is written verbatim.
 */
public class CookieBuilder {

    private final String name;
    private final String value;
    /**
     * Boxed so that null means "not set". A set value of 0 is still written, and that is how a
     * cookie is cleared.
     */
    private Long maxAge;
    private String path;
    private Date expires;

    public CookieBuilder(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public CookieBuilder setMaxAge(long seconds) {
        this.maxAge = seconds;
        return this;
    }

    public CookieBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public CookieBuilder setExpires(Date expires) {
        this.expires = expires;
        return this;
    }

    /**
     * For example "name=value; Max-Age=0; Path=/; Expires=Thu, 1 Jan 1970 00:00:00 GMT".
     */
    public String build() {
        StringBuilder cookie = new StringBuilder(name).append('=').append(value);
        if (maxAge != null) {
            cookie.append("; Max-Age=").append(maxAge);
        }
        if (path != null) {
            cookie.append("; Path=").append(path);
        }
        if (expires != null) {
            // The Date is turned into an instant and placed at UTC, so the text does not depend on
            // the JVM's default zone. RFC_1123 writes the day of month without a leading zero.
            cookie.append("; Expires=")
                .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(expires.toInstant().atZone(ZoneOffset.UTC)));
        }
        return cookie.toString();
    }
}
