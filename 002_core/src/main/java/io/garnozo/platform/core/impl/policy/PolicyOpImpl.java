/*
 * A named comparison operator whose test is a function of the request context, a left value and a
 * right value. matches simply applies that function. Instances come only from the nested builder,
 * which sets the name and the predicate before build.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.policy.PolicyOp;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Function3;

public class PolicyOpImpl extends JavaResource implements PolicyOp {

    private final Function3<RequestContext, Object, Object, Boolean> predicate;
    private final String name;

    /**
     * Private, so Builder.build is the only way to create one.
     */
    private PolicyOpImpl(Builder builder) {
        super(builder);
        this.predicate = builder.predicate;
        this.name = builder.name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Function3<RequestContext, Object, Object, Boolean> getPredicate() {
        return predicate;
    }

    @Override
    public boolean matches(RequestContext rc, Object left, Object right) {
        // The predicate must be set and must return a non-null Boolean, because its result is
        // unboxed to boolean here.
        return predicate.apply(rc, left, right);
    }

    public static Builder builder(ResourceType resourceType, String id) {
        return new Builder(resourceType, id);
    }

    public static class Builder extends JavaResource.Builder<PolicyOp> {

        /**
         * Stays null unless setPredicate is called, and matches needs it set.
         */
        private Function3<RequestContext, Object, Object, Boolean> predicate;
        private String name;

        private Builder(ResourceType resourceType, String id) {
            super(resourceType, id);
        }

        @Override
        public PolicyOpImpl build() {
            return new PolicyOpImpl(this);
        }

        public Builder setPredicate(Function3<RequestContext, Object, Object, Boolean> predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
