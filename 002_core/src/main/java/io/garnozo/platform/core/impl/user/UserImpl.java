/*
 * Read-only user holding a user name and a disabled flag, created only through its Builder. As a
 * Policyable it reports no parent policyables.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.User;

import java.util.Collection;

public class UserImpl
        extends JavaResource
        implements User,
                   Policyable {

    private final String userName;
    private final boolean disabled;

    /**
     * Copies the builder's values into final fields, so later setter calls on that builder do not
     * change this user.
     */
    private UserImpl(UserImpl.Builder builder) {
        super(builder);
        this.userName = builder.userName;
        this.disabled = builder.disabled;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Returns null, not an empty collection, so callers must check for null before iterating.
     */
    @Override
    public Collection<Policyable> getSuperPolicyables(RequestContext rc) {
        return null;
    }

    /**
     * The only way to create a user, because the constructor is private.
     */
    public static UserImpl.Builder builder(ResourceType resourceType, String instanceId) {
        return new UserImpl.Builder(resourceType, instanceId);
    }

    /**
     * The setters return the builder for chaining; a user name left unset stays null and disabled
     * stays false.
     */
    public static class Builder
            extends JavaResource.Builder<User> {
        private String userName;
        private boolean disabled;

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public UserImpl build() {
            // Each call makes a new user from the builder's current values.
            return new UserImpl(this);
        }

        public UserImpl.Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public UserImpl.Builder setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }
    }
}
