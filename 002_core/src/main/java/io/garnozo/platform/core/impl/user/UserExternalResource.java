/*
 * Presents an external resource record as a User, reading each user field by key from the
 * inherited lookup.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.repository.ExternalResource;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.util.Booleans;

public class UserExternalResource extends ExternalResource implements User {

    /**
     * The constructor is private, so this factory is the only way to wrap a record.
     */
    public static final UserExternalResource of(ResourceExternal external) {
        return new UserExternalResource(external);
    }

    private UserExternalResource(ResourceExternal external) {
        super(external);
    }

    @Override
    public String getUserName() {
        return get("userName");
    }

    @Override
    public boolean isDisabled() {
        return Booleans.parseBooleanOrFalse(get("disabled"));
    }

    /**
     * Passes the key path straight to the inherited lookup, so callers can read fields the User
     * interface does not expose.
     */
    public <T> T getValue(String... keys) {
        return get(keys);
    }
}
