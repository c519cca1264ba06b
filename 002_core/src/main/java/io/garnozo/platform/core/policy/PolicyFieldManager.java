/*
 * Manager for stored policy fields, resolved per request, with a lookup that matches either name
 * or id.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface PolicyFieldManager extends ResourceManager<PolicyField> {

	public static BindingType<PolicyFieldManager> BINDING_TYPE =
	        BindingType.of(PolicyFieldManager.class);

	/**
	 * Resolves the manager bound under BINDING_TYPE for this request through ResourceManagers.
	 */
	public static PolicyFieldManager get(RequestContext rc) {
		return ResourceManagers.get(rc, BINDING_TYPE);
	}

	/**
	 * Uses one OR filter, name first, then id. If one field's name equals another field's id,
	 * findOne decides which is returned, unlike the id-first parser in PolicyField.
	 */
	public default PolicyField getFieldByNameOrId(RequestContext rc, String nameOrId) {
		return findOne(rc,
		        FilterOps.EQUAL.queryFilter(PolicyField.FIELDS.name(), nameOrId)
		                .or(FilterOps.EQUAL.queryFilter(PolicyField.FIELDS.id(), nameOrId)));
	}

}
