/*
 * Holds one policy's settings in final fields that the protected constructor copies from a
 * builder: type, result, statement, enabled flag, name, description and the policyables it applies
 * to. Accessors return either the linked object or its id, and the id forms go through
 * Resource.idOrNull. Concrete subclasses supply both the builder subclass and the build step, so a
 * policy is only made through a Builder chain.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.policy.Policy;
import io.garnozo.platform.core.policy.PolicyResult;
import io.garnozo.platform.core.policy.PolicyStatement;
import io.garnozo.platform.core.policy.PolicyType;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class PolicyImpl extends JavaResource implements Policy {

    private final PolicyType policyType;
    private final PolicyResult policyResult;
    private final PolicyStatement<?> policyStatement;
    private final boolean enabled;
    private final String name;
    private final String description;
    private final Collection<Policyable> policyables;

    protected PolicyImpl(Builder<?, ?> builder) {
        super(builder);
        this.policyType = builder.policyType;
        this.policyResult = builder.policyResult;
        this.policyStatement = builder.policyStatement;
        this.enabled = builder.enabled;
        this.name = builder.name;
        this.description = builder.description;
        // Collections.unmodifiableCollection wraps the builder's collection as a view rather than
        // copying it. Changes the caller later makes to the collection passed to setPolicyables
        // still show through getPolicyableIds.
        this.policyables = Utils.applyOrNull(builder.policyables, Collections::unmodifiableCollection);
    }

    @Override
    public String getPolicyTypeId() {
        return Resource.idOrNull(policyType);
    }

    public PolicyType getPolicyType() {
        return this.policyType;
    }

    @Override
    public String getPolicyResultId() {
        return Resource.idOrNull(policyResult);
    }

    public PolicyResult getPolicyResult() {
        return this.policyResult;
    }

    @Override
    public String getPolicyStatementId() {
        return Resource.idOrNull(policyStatement);
    }

    public PolicyStatement<?> getPolicyStatement() {
        return this.policyStatement;
    }

    /**
     * Active is the enabled flag alone. No other condition is checked here.
     */
    @Override
    public boolean isActive() {
        return isEnabled();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Collection<String> getPolicyableIds() {
        // Maps each held policyable to its id through Resource::getId, so the order follows the
        // order of the stored collection.
        return Utils.mapCollection(policyables, Resource::getId);
    }

    /**
     * B is the concrete builder type that every setter returns through thisBuilder(), so a chain
     * keeps the subclass's own setters in reach. T is the built type handed on to
     * JavaResource.Builder.
     */
    protected static abstract class Builder<B extends Builder<?, ?>, T> extends JavaResource.Builder<T> {

        private PolicyType policyType;
        private PolicyResult policyResult;
        private PolicyStatement<?> policyStatement;
        /**
         * Defaults to false, so a policy built without setEnabled(true) reports itself inactive.
         */
        private boolean enabled;
        private String name;
        private String description;
        private Collection<Policyable> policyables;

        protected Builder(ResourceType resourceType, String id) {
            super(resourceType, id);
        }

        /**
         * Subclasses return themselves typed as B. Every setter below depends on this for
         * chaining.
         */
        protected abstract B thisBuilder();

        public B setPolicyType(PolicyType policyType) {
            this.policyType = policyType;
            return thisBuilder();
        }

        public B setPolicyResult(PolicyResult policyResult) {
            this.policyResult = policyResult;
            return thisBuilder();
        }

        public B setPolicyStatement(PolicyStatement<?> policyStatement) {
            this.policyStatement = policyStatement;
            return thisBuilder();
        }

        public B setEnabled(boolean enabled) {
            this.enabled = enabled;
            return thisBuilder();
        }

        public B setName(String name) {
            this.name = name;
            return thisBuilder();
        }

        public B setDescription(String description) {
            this.description = description;
            return thisBuilder();
        }

        public B setPolicyables(Policyable... policyables) {
            // List.of copies the array and throws NullPointerException if the array or any element
            // is null, so this overload needs non-null policyables.
            return setPolicyables(List.of(policyables));
        }

        public B setPolicyables(Collection<Policyable> policyables) {
            // The collection is kept by reference until the constructor wraps it.
            this.policyables = policyables;
            return thisBuilder();
        }

    }
}
