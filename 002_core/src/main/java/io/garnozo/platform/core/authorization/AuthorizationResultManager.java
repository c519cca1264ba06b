/*
 * Manager for stored authorization results, with a combined name-or-id lookup.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface AuthorizationResultManager extends ResourceManager<AuthorizationResult> {
	public static BindingType<AuthorizationResultManager> BINDING_TYPE = BindingType.of(AuthorizationResultManager.class);

	/**
	 * Resolved per request from the context's registered managers under BINDING_TYPE.
	 */
	public static AuthorizationResultManager get(RequestContext rc) {
		return ResourceManagers.get(rc, BINDING_TYPE);
	}

	/**
	 * A single query ORs a name match with an id match, unlike the parameter config, which tries
	 * id and name as two separate lookups.
	 */
	public default AuthorizationResult getByNameOrId(RequestContext rc, String nameOrId) {
		return findOne(rc, FilterOps.EQUAL.queryFilter(AuthorizationResult.FIELDS.name(), nameOrId)
			.or(FilterOps.EQUAL.queryFilter(AuthorizationResult.FIELDS.id(), nameOrId)));
	}
}
