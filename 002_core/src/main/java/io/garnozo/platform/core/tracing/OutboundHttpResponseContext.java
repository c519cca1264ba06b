/*
 * Exposes an outgoing response's status code, error flag and error message.
 */
package io.garnozo.platform.core.tracing;

public interface OutboundHttpResponseContext {
  Boolean isError();

  int getResponseCode ();

  String getErrorMessage ();
}
