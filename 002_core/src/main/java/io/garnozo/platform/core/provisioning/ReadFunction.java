/*
 * Reads a typed value of type T from a resource of type R for a given request; AttributeManager
 * hands one out per attribute.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.request.RequestContext;

public interface ReadFunction<R extends ProvisioningResource, T> 
{
	T readValue(RequestContext rc, R resource, int hierarchy, ProvisioningRequest request); 
}
