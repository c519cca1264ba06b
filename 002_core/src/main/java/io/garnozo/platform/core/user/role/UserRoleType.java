/*
 * Declares the named user role type resource, which adds no query fields of its own, and a
 * parameter config that turns raw input into a role type by looking it up by id through the role
 * type manager.
 */
package io.garnozo.platform.core.user.role;

import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.resource.template.ResourceWithName;
import io.garnozo.platform.core.util.Strings;

public interface UserRoleType extends ResourceWithName {
	
	interface Fields<Q extends UserRoleType> extends ResourceWithName.Fields<Q> {
		
		@SuppressWarnings("unchecked")
		class I implements Fields<UserRoleType> {
			
			private I() {}
		}
	}
	
	Fields.I FIELDS = new Fields.I();

	ParamConfig<UserRoleType> PC_USER_ROLE_BY_ID =
			new ParamConfig.Builder<UserRoleType>()
			.setTypeClass(UserRoleType.class)
			.setParser((c, i) -> UserRoleTypeManager.get(c).getResource(c, Strings.valueOrNull(i)))
			.build();
}
