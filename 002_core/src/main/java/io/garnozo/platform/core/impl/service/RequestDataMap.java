/*
 * Looks up named request values in a map payload, answering null when no payload was given and
 * otherwise reading the entry for the requested name; the request context and param arguments are
 * never consulted.
 */
package io.garnozo.platform.core.impl.service;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestData;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.util.Optional2;

import java.util.Map;

public class RequestDataMap implements RequestData {

	private final Map payloadData;

	public RequestDataMap(Map payloadData) {
		this.payloadData = payloadData;
	}

	@Override
	public Object getValue(RequestContext rc, String name, Param param) {
		if (payloadData == null) {
			return null;
		}

		// A ResourceExternalMap payload is read through its own getValue rather than Map.get, so
		// that type's lookup rules apply instead of plain key lookup.
		return (payloadData instanceof ResourceExternalMap)
				? Optional2.ofNullSafeCast(payloadData, ResourceExternalMap.class).apply(c -> c.getValue(name))
				: payloadData.get(name);
	}
}
