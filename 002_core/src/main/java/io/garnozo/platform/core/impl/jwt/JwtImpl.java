/*
 * Pairs a token's decoded header and payload maps with its compact encoded string, as
 * JwtServiceImpl returns both when building and when parsing.
 */
package io.garnozo.platform.core.impl.jwt;

import io.garnozo.platform.core.jwt.Jwt;

import java.util.Map;

class JwtImpl implements Jwt {
    private final Map<String, ?> header;
    private final Map<String, ?> payload;
    private final String encodedToken;

    /**
     * The maps are stored as passed, not copied, so later changes to them show through the
     * getters.
     */
    JwtImpl(Map<String, ?> header, Map<String, ?> payload, String encodedToken) {
        this.header = header;
        this.payload = payload;
        this.encodedToken = encodedToken;
    }

    @Override
    public Map<String, ?> getHeader() {
        return header;
    }

    @Override
    public Map<String, ?> getPayload() {
        return payload;
    }

    @Override
    public String getEncodedToken() {
        return encodedToken;
    }
}
