/*
 * Turns a stored user-group policy statement into a query filter over UserGroupPolicyParam. Only
 * getFilterValue builds anything: it narrows the statement to the persistable form, then resolves
 * the left field and the operator from their stored names or ids through the field and op
 * managers. It takes the right-hand value from the first source that yields one, and combines the
 * three into a SimpleQueryFilter. The separate left-field, right-field and op accessors return
 * null, so the whole comparison comes out of that one method.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.policy.PolicyStatementPersistable;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyFieldManager;
import io.garnozo.platform.core.policy.PolicyOp;
import io.garnozo.platform.core.policy.PolicyOpManager;
import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.user.UserGroupPolicyParam;
import io.garnozo.platform.core.user.UserGroupPolicyStatement;
import io.garnozo.platform.core.user.UserGroupPolicyStatementManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

@ResourceManagerBinding(value = UserGroupPolicyStatementManager.class, service = "default")
public class UserGroupPolicyStatementManagerImpl
        implements UserGroupPolicyStatementManager {

    /**
     * Statements handled by this manager are stored as UserGroupPolicyStatementPersistable.
     */
    @Override
    public Class<UserGroupPolicyStatementPersistable> getPersistableClass() {
        return UserGroupPolicyStatementPersistable.class;
    }

    /**
     * Yields no left field on its own; the resolved field only appears inside the filter from
     * getFilterValue.
     */
    @Override
    public QueryField<UserGroupPolicyParam> getLeftField(RequestContext rc,
                                                         UserGroupPolicyStatement policyStatement) {
        return null;
    }

    /**
     * Likewise yields no right field; the right side is carried as a value in the filter.
     */
    @Override
    public QueryField<UserGroupPolicyParam> getRightField(RequestContext rc,
                                                          UserGroupPolicyStatement policyStatement) {
        return null;
    }

    /**
     * No operator on its own; it is resolved inside getPersistableFilterValue instead.
     */
    @Override
    public FilterOp getOp(RequestContext rc,
                          UserGroupPolicyStatement policyStatement) {
        return null;
    }

    @Override
    public QueryFilter<UserGroupPolicyParam> getFilterValue(RequestContext rc,
                                                            UserGroupPolicyStatement policyStatement,
                                                            UserGroupPolicyParam policyParam) {
        // castOrNull gives null for a statement of any other class, and that null is passed on as
        // is.
        UserGroupPolicyStatementPersistable userGroupPolicyStatementPersistable = Utils.castOrNull(policyStatement, UserGroupPolicyStatementPersistable.class);
        return getPersistableFilterValue(rc, userGroupPolicyStatementPersistable, policyParam);
    }

    private QueryFilter<UserGroupPolicyParam> getPersistableFilterValue(RequestContext rc,
                                                                        PolicyStatementPersistable policyStatement,
                                                                        PolicyParam policyParam) {

        // The stored left field id may be a name or an id, since the lookup accepts either; a null
        // id skips the lookup and leaves the field null.
        PolicyField leftField = Optional2.ofNullSafe(policyStatement.getLeftFieldId())
                .map(fieldId -> PolicyFieldManager.get(rc).getFieldByNameOrId(rc, fieldId)).orNull();
        // The operator is resolved the same way, and a null op id leaves it null.
        final PolicyOp op = Optional2.ofNullSafe(policyStatement.getOpId())
                .map(opId -> PolicyOpManager.get(rc).getOpByNameOrId(rc, opId)).orNull();
        // Three sources are tried in order: a value worked out from the statement and the current
        // parameter, then the stored list of values, then the single stored value. If the first
        // gives null and the list is present, the list becomes the right side.
        Object rightValue = Utils.supplyFirstNonNull(
                () -> policyStatement.getRightFieldValue(rc, policyParam),
                policyStatement::getRightFieldValues,
                policyStatement::getRightFieldValue
        );
        // Any of the three parts may still be null here; they are passed to the filter unchanged.
        return SimpleQueryFilter.<UserGroupPolicyParam>queryFilter(leftField, op, rightValue);
    }
}
