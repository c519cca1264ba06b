/*
 * Manager for stored policy types, resolved per request through ResourceManagers under
 * BINDING_TYPE.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface PolicyTypeManager extends ResourceManager<PolicyType> {

	public static BindingType<PolicyTypeManager> BINDING_TYPE =
	        BindingType.of(PolicyTypeManager.class);

	/**
	 * Each call looks up the binding for the given request context.
	 */
	public static PolicyTypeManager get(RequestContext rc) {
		return ResourceManagers.get(rc, BINDING_TYPE);
	}
}
