/*
 * Manager for user role type resources; get resolves the instance bound for a request context
 * through ResourceManagers, keyed by a binding on this interface class.
 */
package io.garnozo.platform.core.user.role;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface UserRoleTypeManager extends ResourceManager<UserRoleType> {
	
	public static final BindingType<UserRoleTypeManager> BINDING = BindingType.of(UserRoleTypeManager.class);

	public static UserRoleTypeManager get(RequestContext rc) {
		return ResourceManagers.get(rc, BINDING);
	}
}
