/*
 * Declares the user profile resource, which has first and last names and a map of profile data per
 * application, and adds a userId query field that filters by equality or by set membership. The
 * one FIELDS instance holds that field, so lookups such as the manager's search by user share it.
 */
package io.garnozo.platform.core.user.profile;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

import java.util.Map;

public interface UserProfile extends Resource {

	interface Fields<Q extends UserProfile> extends Resource.Fields<Q> {
		
		default QueryField<Q> userId() {
			return field(FIELDS.USER_ID);
		}
		
		@SuppressWarnings("unchecked")
		class I implements Fields<UserProfile> {

			/**
			 * Reads the user id from a profile, or gives null for a null profile.
			 */
			private final QueryField<UserProfile> USER_ID =
					new QueryFieldBuilder<UserProfile>()
					.setName("userId")
					.setQueryableClass(UserProfile.class)
					.setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
					.setValueFunction((c, q) -> q != null ? q.getUserId() : null)
					.build();

			private I() {}
		}
	}

	UserProfile.Fields.I FIELDS = new UserProfile.Fields.I();

	String getUserId();
	
	String getFirstName();
	
	String getLastName();

	Map<String, Map<String, Object>> getAppProfiles();
}
