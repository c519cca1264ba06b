/*
 * Read-only result that pairs a name with a membership flag and a priority. It is built only
 * through its Builder, and the private constructor copies the builder's values into final fields.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.user.UserGroupResult;

public class UserGroupResultImpl
        extends JavaResource
        implements UserGroupResult {

    private final String name;
    private final boolean member;
    private final int priority;

    /**
     * The only way to create one, because the constructor is private.
     */
    public static UserGroupResultImpl.Builder builder(ResourceType resourceType, String instanceId) {
        return new UserGroupResultImpl.Builder(resourceType, instanceId);
    }

    /**
     * Values are copied from the builder, so later setter calls on that builder do not change this
     * instance.
     */
    private UserGroupResultImpl(UserGroupResultImpl.Builder builder) {
        super(builder);
        this.name = builder.name;
        this.member = builder.member;
        this.priority = builder.priority;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isMember() {
        return member;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * The setters return the builder so calls can be chained; any value left unset stays null,
     * false or 0.
     */
    public static class Builder
            extends JavaResource.Builder {

        private String name;
        private boolean member;
        private int priority;

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public UserGroupResultImpl build() {
            // Each call makes a new instance from the builder's current values.
            return new UserGroupResultImpl(this);
        }

        public UserGroupResultImpl.Builder setName(String name) {
            this.name = name;
            return this;
        }

        public UserGroupResultImpl.Builder setMember(boolean member) {
            this.member = member;
            return this;
        }

        public UserGroupResultImpl.Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }
    }
}
