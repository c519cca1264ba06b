/*
 * Defines how a response supplies its HTML token resource for a request context.
 */
package io.garnozo.platform.web.httpserver;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;

public interface HtmlResponse {
	ResourceExternal getHtmlTokens(RequestContext rc);
}
