/*
 * Read-only view of an incoming HTTP request's method, URI and path.
 */
package io.garnozo.platform.core.tracing;

public interface InboundHttpRequestContext {

  String getRequestMethod ();

  String getRequestURI ();

  String getRequestPath ();
}
