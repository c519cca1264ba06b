/*
 * Functional interface for anything that can supply the Authorization header value to send for a
 * given request context and application.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.request.RequestContext;

@FunctionalInterface
public interface AuthorizationHeader
{
	String getAuthorizationHeader(RequestContext rc, Application application);
}
