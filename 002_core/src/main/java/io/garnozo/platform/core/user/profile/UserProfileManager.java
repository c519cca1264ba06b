/*
 * Looks up user profiles within a request. The manager is resolved through its binding, a user's
 * profile is found by matching the userId field to the user's id, and the profile's data for the
 * request's current application is taken from its per-application map.
 */
package io.garnozo.platform.core.user.profile;

import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.BindingType;

import java.util.Map;

public interface UserProfileManager extends ResourceManager<UserProfile> {
	
	public static final BindingType<UserProfileManager> BINDING = BindingType.of(UserProfileManager.class);

	public static UserProfileManager get(RequestContext rc) {
		return ResourceManagers.get(rc, BINDING);
	}
	
	default UserProfile getUserProfile(RequestContext rc, User user) {
		// A null user gives null without running a query; otherwise findOne matches the userId
		// field against the user's id.
		return user == null ? null : findOne(rc, SimpleQueryFilter.equal(UserProfile.FIELDS.userId(), user.getId()));
	}

	default Map<String, Object> getCurrentAppProfile(RequestContext rc, UserProfile userProfile) {
		// The map is keyed by application id, so an application with no entry gives null here.
		return userProfile.getAppProfiles().get(ApplicationManager.currentApplication(rc).getId());
	}

	@Override
	default Resource.Fields<UserProfile> getFields() {
		return UserProfile.FIELDS;
	}
}
