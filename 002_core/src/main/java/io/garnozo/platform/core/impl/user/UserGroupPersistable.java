/*
 * Stores a user group as a versioned map of columns, registered for persistence as user_group.
 * Scalar fields go through put and get on the Columns keys, and the policy statement and result
 * are kept as ids. The constructors cover rebuilding from stored id, version and data, and
 * building from a statement plus a create request. The update method rewrites the same columns
 * from an update request. A statement object can also be held in a field that is kept apart from
 * the stored statement id.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.impl.policy.PolicyTypes;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.policy.PolicyResult;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.user.UserGroupCreate;
import io.garnozo.platform.core.user.UserGroupProvisionable;
import io.garnozo.platform.core.user.UserGroupUpdate;
import io.garnozo.platform.core.util.Optional2;

import java.util.Map;

@PersistableBinding(name = "user_group", typeName = "io.garnozo.platform.core.impl.user.UserGroupPersistable")
public class UserGroupPersistable extends VersionedMapPersistable implements UserGroupProvisionable {

    /**
     * This field is never written to a column. No constructor sets it, and setPolicyStatement
     * changes only the policyStatementId column, so the two can disagree.
     */
    private UserGroupPolicyStatementPersistable statement;

    private enum Columns implements Column {
        name,
        enabled,
        policyResultId,
        policyStatementId,
        description,
    }

    public UserGroupPersistable() {

    }

    public UserGroupPersistable(String id, int version, Map<String, Object> initialData) {

        super(id, version, initialData);
    }

    public UserGroupPersistable(UserGroupPolicyStatementPersistable userGroupPolicyStatement) {

        put(Columns.policyStatementId, Resource.idOrNull(userGroupPolicyStatement));
    }

    public UserGroupPersistable(UserGroupPolicyStatementPersistable userGroupPolicyStatementPersistable, UserGroupCreate.In in) {
        // The statement id is written first by the one-argument constructor, and then the
        // request's fields are added.
        this(userGroupPolicyStatementPersistable);

        put(Columns.name, in.getName());
        put(Columns.enabled, in.isEnabled());
        put(Columns.description, in.getDescription());
        putResourceId(Columns.policyResultId, in.getUserGroupResult());
    }

    /**
     * Each request-driven column is written from the update input, so values are replaced rather
     * than merged with what was stored.
     */
    void update(UserGroupPolicyStatementPersistable userGroupPolicyStatementPersistable, UserGroupUpdate.In in) {

        putResourceId(Columns.policyStatementId, userGroupPolicyStatementPersistable);
        put(Columns.name, in.getName());
        put(Columns.enabled, in.isEnabled());
        put(Columns.description, in.getDescription());
        putResourceId(Columns.policyResultId, in.getUserGroupResult());
    }

    @Override
    public String getName() {
        return get(Columns.name);
    }

    public String setName(String name) {
        return put(Columns.name, name);
    }

    @Override
    public boolean isActive() {
        // Active is defined as enabled, and there is no separate active column.
        return isEnabled();
    }

    @Override
    public boolean isEnabled() {
        return getBoolean(Columns.enabled);
    }

    public void setEnabled(boolean enabled) {
        Optional2.ofNullSafe((Boolean) put(Columns.enabled, enabled)).orElse(false);
    }

    @Override
    public String getPolicyTypeId() {
        // The type id is the same for every group and is not read from a column.
        return PolicyTypes.USER_GROUP_POLICY.getId();
    }

    @Override
    public String getPolicyResultId() {
        return get(Columns.policyResultId);
    }

    public void setPolicyResultId(PolicyResult policyResult) {
        putResourceId(Columns.policyResultId, policyResult);
    }

    @Override
    public String getPolicyStatementId() {
        return get(Columns.policyStatementId);
    }

    public void setPolicyStatement(UserGroupPolicyStatementPersistable statement) {
        putResourceId(Columns.policyStatementId, statement);
    }

    /**
     * Creates a new empty statement on the first call and caches it, so later calls return the
     * same instance. The new statement is not saved, and its id is not copied into
     * policyStatementId.
     */
    public UserGroupPolicyStatementPersistable getOrCreatePolicyStatement() {

        if (statement != null) {
            return statement;
        }

        statement = new UserGroupPolicyStatementPersistable();
        return statement;
    }

    /**
     * Returns null until getOrCreatePolicyStatement has run on this instance.
     */
    public UserGroupPolicyStatementPersistable getPolicyStatement() {

        return statement;
    }

    @Override
    public String getDescription() {
        return get(Columns.description);
    }

    public void setDescription(String description) {
        put(Columns.description, description);
    }
}
