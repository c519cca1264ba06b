/*
 * A policy statement defined in code, comparing a left field with a right field through an op, all
 * evaluated against an AuthorizationPolicyParam. Instances are made only through the nested
 * Builder, which collects the fields and the op and then copies them into the final fields. The id
 * getters derive ids from the field objects, while the statement manager reads the field and op
 * objects directly to build a query filter.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicyParam;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatement;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyOp;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;

public class AuthorizationPolicyStatementImpl extends JavaResource implements AuthorizationPolicyStatement {
    /**
     * These are set once from the builder; any of them stays null if its builder setter was never
     * called.
     */
    private final PolicyField<AuthorizationPolicyParam> leftField;
    private final PolicyField<AuthorizationPolicyParam> rightField;
    private final PolicyOp op;


    public static AuthorizationPolicyStatementImpl.Builder builder(ResourceType resourceType, String instanceId) {
        return new AuthorizationPolicyStatementImpl.Builder(resourceType, instanceId);
    }

    /**
     * Copies the builder's values, so changing the builder after build does not affect this
     * instance.
     */
    private AuthorizationPolicyStatementImpl(AuthorizationPolicyStatementImpl.Builder builder) {
        super(builder);
        leftField = builder.leftField;
        rightField = builder.rightField;
        op = builder.op;
    }

    public QueryField<AuthorizationPolicyParam> getRightField() {
        return rightField;
    }

    public QueryField<AuthorizationPolicyParam> getLeftField() {
        return leftField;
    }

    public PolicyOp getOp() {
        return op;
    }

    @Override
    public String getLeftFieldId() {
        // Null when no left field was set.
        return Resource.idOrNull(leftField);
    }

    @Override
    public String getOpId() {
        // Always null here; the statement manager reads the op of a code-defined statement through
        // getOp instead.
        return null;
    }

    @Override
    public String getRightFieldId() {
        return Resource.idOrNull(rightField);
    }

    /**
     * Fluent builder; each setter returns the same builder so calls can be chained before build.
     */
    public static class Builder extends JavaResource.Builder<AuthorizationPolicyStatement> {
        private PolicyField<AuthorizationPolicyParam> leftField;
        private PolicyField<AuthorizationPolicyParam> rightField;
        private PolicyOp op;

        /**
         * Private, so builders come only from the static builder method.
         */
        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public AuthorizationPolicyStatementImpl build() {
            return new AuthorizationPolicyStatementImpl(this);
        }

        public AuthorizationPolicyStatementImpl.Builder setLeftField(PolicyField<AuthorizationPolicyParam> leftField) {
            this.leftField = leftField;
            return this;
        }

        public AuthorizationPolicyStatementImpl.Builder setOp(PolicyOp op) {
            this.op = op;
            return this;
        }

        public AuthorizationPolicyStatementImpl.Builder setRightField(PolicyField<AuthorizationPolicyParam> rightField) {
            this.rightField = rightField;
            return this;
        }
    }
}
