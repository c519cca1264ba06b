/*
 * A policy type resource that holds only a name, beside the resource type and id kept by
 * JavaResource. Instances are created only through the nested builder.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.policy.PolicyType;
import io.garnozo.platform.core.resource.ResourceType;

public class PolicyTypeImpl extends JavaResource implements PolicyType {

    public static PolicyTypeImpl.Builder builder(ResourceType resourceType, String id) {
        return new Builder(resourceType, id);
    }

    private final String name;

    /**
     * Private, so build() on the builder is the sole entry point.
     */
    private PolicyTypeImpl(Builder builder) {
        super(builder);
        this.name = builder.name;
    }

    @Override
    public String getName() {
        return name;
    }

    public static class Builder extends JavaResource.Builder<PolicyType> {

        /**
         * Null unless setName is called before build.
         */
        private String name;

        private Builder(ResourceType resourceType, String id) {
            super(resourceType, id);
        }

        @Override
        public PolicyTypeImpl build() {
            return new PolicyTypeImpl(this);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }

}
