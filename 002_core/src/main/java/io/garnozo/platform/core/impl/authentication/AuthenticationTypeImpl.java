/*
 * An immutable AuthenticationType resource that adds a slug to the JavaResource data. Instances
 * come only from Builder, which passes the resource type and instance id to JavaResource.Builder
 * and copies the slug at build time.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.AuthenticationType;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.ResourceType;

public class AuthenticationTypeImpl extends JavaResource
        implements AuthenticationType {

    private final String slug;

    private AuthenticationTypeImpl(AuthenticationTypeImpl.Builder builder) {
        super(builder);
        this.slug = builder.slug;
    }

    public static AuthenticationTypeImpl.Builder builder(ResourceType resourceType, String instanceId) {
        return new AuthenticationTypeImpl.Builder(resourceType, instanceId);
    }

    @Override
    public String getSlug() {
        return slug;
    }

    public static class Builder extends JavaResource.Builder<AuthenticationType> {

        private String slug;

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        public AuthenticationTypeImpl.Builder setSlug(String slug) {
            // The slug may stay null if this setter is never called.
            this.slug = slug;
            return this;
        }

        @Override
        public AuthenticationTypeImpl build() {
            // Each call creates a new instance from the builder's current state.
            return new AuthenticationTypeImpl(this);
        }
    }
}
