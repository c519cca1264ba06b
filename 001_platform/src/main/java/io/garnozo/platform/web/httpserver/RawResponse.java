package io.garnozo.platform.web.httpserver;

/**
 * For raw response other than standard json body.
 */
public interface RawResponse {
    byte[] getContent();

    /**
     * Null means the content is given no explicit content type.
     */
    default String getContentType(){
        return null;
    }

    default Integer getResponseCode(){
        return null;
    }
}
