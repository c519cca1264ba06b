/*
 * Holds a policy field in memory as a resource built through the nested Builder. The builder
 * collects a name, supported ops, a queryable class and a value function, beside the resource type
 * and instance id it hands to JavaResource.Builder. build passes the builder to the private
 * constructor, which copies every value into final fields. getQueryableValue then applies the
 * stored function to the request context and the queryable.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyOp;
import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.function.BiFunction;

public class PolicyFieldImpl<PP extends PolicyParam> extends JavaResource implements PolicyField<PP> {
    private final String name;
    private final Collection<? extends PolicyOp> supportedOps;
    private final Class<PP> queryableClass;
    private final BiFunction<RequestContext, PP, Object> valueFunction;

    /**
     * The caller fixes the type parameter here, so setQueryableClass and setValueFunction must use
     * the same PolicyParam subtype.
     */
    public static <B extends PolicyParam> Builder<B> builder(ResourceType resourceType, String instanceId) {
        return new Builder<>(resourceType, instanceId);
    }

    /**
     * Only Builder.build calls this, so any value left unset on the builder stays null here.
     */
    private PolicyFieldImpl(Builder<PP> builder) {
        super(builder);
        this.name = builder.name;
        this.supportedOps = builder.supportedOps;
        this.queryableClass = builder.queryableClass;
        this.valueFunction = builder.valueFunction;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The request context is not used; the ops are the same collection reference that was given to
     * the builder.
     */
    @Override
    public Collection<? extends PolicyOp> getSupportedOps(RequestContext rc) {
        return supportedOps;
    }

    @Override
    public Object getQueryableValue(RequestContext rc, PP queryable) {
        return Optional2.<BiFunction<RequestContext, PP, Object>>ofNullSafe(valueFunction).map(f -> f.apply(rc, queryable)).get();
    }

    @Override
    public Class<PP> getQueryableClass() {
        return queryableClass;
    }

    /**
     * Setters return the builder for chaining, and the last value set wins.
     */
    public static class Builder<PP extends PolicyParam> extends JavaResource.Builder<PolicyField> {
        private String name;
        private Collection<? extends PolicyOp> supportedOps;
        private Class<PP> queryableClass;
        private BiFunction<RequestContext, PP, Object> valueFunction;

        public Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        public Builder<PP> setName(String name) {
            this.name = name;
            return this;
        }

        public Builder<PP> setSupportedOps(Collection<? extends PolicyOp> supportedOps) {
            this.supportedOps = supportedOps;
            return this;
        }

        public Builder<PP> setQueryableClass(Class<PP> queryableClass) {
            this.queryableClass = queryableClass;
            return this;
        }

        public Builder<PP> setValueFunction(BiFunction<RequestContext, PP, Object> valueFunction) {
            this.valueFunction = valueFunction;
            return this;
        }

        @Override
        public PolicyFieldImpl<PP> build() {
            return new PolicyFieldImpl<>(this);
        }
    }
}
