/*
 * Manager for stored policy operators, resolved per request, with a lookup by name or id.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface PolicyOpManager extends ResourceManager<PolicyOp> {

	public static BindingType<PolicyOpManager> BINDING_TYPE = BindingType.of(PolicyOpManager.class);

	/**
	 * Resolves the manager bound under BINDING_TYPE for this request.
	 */
	public static PolicyOpManager get(RequestContext rc) {
		return ResourceManagers.get(rc, BINDING_TYPE);
	}

	/**
	 * One OR filter, name then id, so a value that is one operator's name and another's id is
	 * settled by findOne, not by order.
	 */
	public default PolicyOp getOpByNameOrId(RequestContext rc, String nameOrId) {
		return findOne(rc,
		        FilterOps.EQUAL.queryFilter(PolicyOp.FIELDS.name(), nameOrId)
		                .or(FilterOps.EQUAL.queryFilter(PolicyOp.FIELDS.id(), nameOrId)));
	}

}
