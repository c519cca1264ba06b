/*
 * Transporter over HTTP that also builds the request URL and headers from an activation and
 * resource path.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.request.RequestContext;

import java.util.Map;

public interface HttpOutboundTransporter 
    extends OutboundTransporter
{
    String getUrl(RequestContext rc, Activation activation, String systemResourcePath);

    Map<String, String> getHeaders(RequestContext rc, Activation activation);
}
