/*
 * Exposes a user profile held as external resource data, reading each UserProfile field by key
 * through the inherited get and casting it.
 */
package io.garnozo.platform.core.impl.user.profile;

import io.garnozo.platform.core.repository.ExternalResource;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.user.profile.UserProfile;

import java.util.Map;

public class UserProfileExternalResource extends ExternalResource implements UserProfile {

    public static final UserProfileExternalResource of(ResourceExternal external) {
        return new UserProfileExternalResource(external);
    }

    private UserProfileExternalResource(ResourceExternal external) {
        super(external);
    }

    @Override
    public String getUserId() {
        return (String) get("userId");
    }

    @Override
    public String getFirstName() {
        return (String) get("firstName");
    }

    @Override
    public String getLastName() {
        return (String) get("lastName");
    }

    @Override
    public Map<String, Map<String, Object>> getAppProfiles() {
        // The cast checks only that the value is a Map; because of erasure, wrongly typed keys or
        // nested values fail later, where they are used.
        return (Map<String, Map<String, Object>>) get("appProfiles");
    }
}
