/*
 * Holds an application as an immutable Java resource of type APPLICATION. A Builder collects the
 * authentication provider id, name, slug and code, and build copies them into the final fields.
 * The Builder constructor also rejects instance ids that parse to a number in the reserved range.
 * It does this before any setter can run, so a reserved id fails at builder creation rather than
 * at build.
 */
package io.garnozo.platform.core.impl.application;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.util.Numbers;

public class ApplicationImpl extends JavaResource implements Application {

    private final String authenticationProviderId;
    private final String name;
    private final String slug;
    private final String code;

    /**
     * builder is the only way to create instances, because both the ApplicationImpl and Builder
     * constructors are private.
     */
    public static Builder builder(String instanceId) {
        return new Builder(instanceId);
    }

    private ApplicationImpl(Builder builder) {
        super(builder);
        // Values are copied as the builder holds them. Any setter that was never called leaves its
        // field null.
        authenticationProviderId = builder.authenticationProviderId;
        name = builder.name;
        slug = builder.slug;
        code = builder.code;
    }

    @Override
    public String getAuthenticationProviderId() {
        return authenticationProviderId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSlug() {
        return slug;
    }

    @Override
    public String getCode() {
        return code;
    }

    public static class Builder extends JavaResource.Builder<Application> {

        private String authenticationProviderId;
        private String name;
        private String slug;
        private String code;

        private Builder(String instanceId) {
            super(ResourceTypes.APPLICATION, instanceId);
            // The range check can only follow the super call, because Java requires the super
            // constructor to run first. The base builder is therefore already set up when the
            // exception is thrown.
            var iid = Numbers.parseIntegerOrNull(instanceId);
            // The message describes the reserved range as 1-100. By that rule an id of "5" is
            // rejected and "150" is accepted.
            if (Numbers.isBetween(iid, 0, 101)) {
                throw new RynsException("instance id:%s is not allowed / reserved(1-100)", instanceId);
            }
        }

        @Override
        public ApplicationImpl build() {
            // build does no validation of name, slug or code, so an empty builder produces an
            // application with all four properties null.
            return new ApplicationImpl(this);
        }

        public Builder setAuthenticationProviderId(String authenticationProviderId) {
            this.authenticationProviderId = authenticationProviderId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSlug(String slug) {
            this.slug = slug;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }
    }
}
