/*
 * Base for authentication provider resources that adds a provider type id and a name on top of
 * JavaResource, both copied from a builder. Subclasses supply a concrete Builder whose thisBuilder
 * returns itself, so the setters here chain while keeping the subclass type.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.AuthenticationProvider;
import io.garnozo.platform.core.authentication.AuthenticationProviderType;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;

public abstract class AuthenticationProviderImpl extends JavaResource implements AuthenticationProvider {
    /**
     * The id of the {@link AuthenticationProviderType}
     */
    private final String authenticationProviderTypeId;
    private final String name;

    protected AuthenticationProviderImpl(Builder<?> builder) {
        super(builder);
        this.authenticationProviderTypeId = builder.authenticationProviderTypeId;
        this.name = builder.name;
    }

    @Override
    public String getAuthenticationProviderTypeId() {
        return authenticationProviderTypeId;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * B is the subclass's own builder type. Without thisBuilder, the inherited setters could only
     * return this abstract Builder.
     */
    protected static abstract class Builder<B extends Builder<B>> extends JavaResource.Builder {
        private String authenticationProviderTypeId;
        private String name;

        protected Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        /**
         * Stores only the id obtained through Resource.idOrNull, so the built provider keeps a
         * type id rather than the type object.
         */
        public B setAuthenticationProviderType(AuthenticationProviderType authenticationProviderType) {
            return setAuthenticationProviderTypeId(Resource.idOrNull(authenticationProviderType));
        }

        public B setAuthenticationProviderTypeId(String authenticationProviderTypeId) {
            this.authenticationProviderTypeId = authenticationProviderTypeId;
            return thisBuilder();
        }

        public B setName(String name) {
            this.name = name;
            return thisBuilder();
        }

        protected abstract B thisBuilder();
    }
}
