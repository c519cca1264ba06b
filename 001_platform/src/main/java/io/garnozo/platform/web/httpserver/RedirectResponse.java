package io.garnozo.platform.web.httpserver;

import io.garnozo.platform.core.request.RequestContext;

/**
 * Redirect response so that output can be redirected to other URL/handler.
 */
public interface RedirectResponse {
    /**
     * Redirect target, resolved per request context.
     */
    String getRedirectUrl(RequestContext rc);
}
