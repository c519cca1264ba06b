/*
 * Supplies the concrete AuthorizationPolicy type. A self-typed builder collects every setting
 * through the setters inherited from PolicyImpl.Builder. build then passes the builder to the
 * private constructor, which hands it on to PolicyImpl.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.impl.policy.PolicyImpl;
import io.garnozo.platform.core.resource.ResourceType;

public class AuthorizationPolicyImpl extends PolicyImpl implements AuthorizationPolicy {

    private AuthorizationPolicyImpl(Builder builder) {
        super(builder);
    }

    /**
     * This is the only way to obtain a builder, since both constructors are private. The resource
     * type and instance id go to PolicyImpl.Builder; AuthorizationPolicies passes RT with ids "1"
     * to "5".
     */
    public static Builder builder(ResourceType resourceType, String instanceId) {
        return new Builder(resourceType, instanceId);
    }

    public static class Builder extends PolicyImpl.Builder<Builder, AuthorizationPolicy> {

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        /**
         * Returning this lets the setters inherited from PolicyImpl.Builder keep this Builder
         * type. That way a chain such as setEnabled(true).build() still reaches this class's
         * build.
         */
        @Override
        protected Builder thisBuilder() {
            return this;
        }

        /**
         * Returns the concrete AuthorizationPolicyImpl, which is narrower than the
         * AuthorizationPolicy type the parent builder declares.
         */
        @Override
        public AuthorizationPolicyImpl build() {
            return new AuthorizationPolicyImpl(this);
        }

    }

}
