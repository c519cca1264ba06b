/*
 * Stores an authorization policy as a versioned map of named columns: name, enabled flag, result
 * id, statement id, description and attached policyable ids. Links to the statement and the result
 * are kept as ids through putResourceId, not as objects. Creation and update write the same
 * columns, except policyableIds, which only the setters and attach change. A statement object can
 * also be held in memory, apart from the column map.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.authorization.AuthorizationPolicyAttach;
import io.garnozo.platform.core.authorization.AuthorizationPolicyCreate;
import io.garnozo.platform.core.authorization.AuthorizationPolicyProvisionable;
import io.garnozo.platform.core.authorization.AuthorizationPolicyUpdate;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.impl.policy.PolicyTypes;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.policy.PolicyResult;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@PersistableBinding(
        name = "authorization_policy",
        type = AuthorizationPolicyPersistable.class
)
public class AuthorizationPolicyPersistable extends VersionedMapPersistable implements AuthorizationPolicyProvisionable {
    /**
     * Set only by getOrCreatePolicyStatement; it is separate from the policyStatementId column,
     * which setPolicyStatement and the constructors write instead.
     */
    private AuthorizationPolicyStatementPersistable statement;

    /**
     * Keys for the values this class reads and writes through get and put.
     */
    private enum Columns implements VersionedMapPersistable.Column {
        name,
        enabled,
        policyResultId,
        policyStatementId,
        description,
        policyableIds
    }

    public AuthorizationPolicyPersistable() {
    }

    public AuthorizationPolicyPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    public AuthorizationPolicyPersistable(AuthorizationPolicyStatementPersistable authorizationPolicyStatement) {
        // Records only the statement's id in the column; the statement field stays null.
        putResourceId(Columns.policyStatementId, authorizationPolicyStatement);
    }

    /**
     * Leaves policyableIds unset, so a newly created policy is attached to nothing until its ids
     * are set or attach is called.
     */
    public AuthorizationPolicyPersistable(AuthorizationPolicyStatementPersistable authorizationPolicyStatement,
                                          AuthorizationPolicyCreate.In in) {
        this(authorizationPolicyStatement);
        put(Columns.name, in.getName());
        put(Columns.enabled, in.isEnabled());
        put(Columns.description, in.getDescription());
        putResourceId(Columns.policyResultId, in.getPolicyResult());
    }

    /**
     * Rewrites the same columns as creation, including the statement link, but leaves
     * policyableIds untouched.
     */
    void update(AuthorizationPolicyStatementPersistable authorizationPolicyStatement,
                                          AuthorizationPolicyUpdate.In in) {
        putResourceId(Columns.policyStatementId, authorizationPolicyStatement);
        put(Columns.name, in.getName());
        put(Columns.enabled, in.isEnabled());
        put(Columns.description, in.getDescription());
        putResourceId(Columns.policyResultId, in.getPolicyResult());
    }

    @Override
    public String getName() {
        return (String) get(Columns.name);
    }

    public String setName(String name) {
        return put(Columns.name, name);
    }

    @Override
    public boolean isActive() {
        // Active is defined as exactly the enabled flag.
        return isEnabled();
    }

    @Override
    public boolean isEnabled() {
        // A missing value, or one that is not a Boolean, reads as false.
        return Optional2.ofNullSafeCast(get(Columns.enabled), Boolean.class)
                .orElse(false);
    }

    public boolean setEnabled(boolean enabled) {
        // Returns the previous value, or false when there was none.
        return Optional2.ofNullSafe((Boolean) put(Columns.enabled, enabled))
                .orElse(false);
    }

    @Override
    public String getPolicyTypeId() {
        // Fixed for every instance, whatever is stored.
        return PolicyTypes.AUTHORIZATION_POLICY.getId();
    }

    @Override
    public String getPolicyResultId() {
        return (String) get(Columns.policyResultId);
    }

    public void setPolicyResultId(PolicyResult policyResult) {
        putResourceId(Columns.policyResultId, policyResult);
    }

    @Override
    public String getPolicyStatementId() {
        return (String) get(Columns.policyStatementId);
    }

    public void setPolicyStatement(AuthorizationPolicyStatementPersistable statement) {
        putResourceId(Columns.policyStatementId, statement);
    }

    /**
     * Creates one new, unsaved statement on first use and returns that same object afterwards; it
     * does not write the statement's id to the policyStatementId column, which is
     * setPolicyStatement's job.
     */
    public AuthorizationPolicyStatementPersistable getOrCreatePolicyStatement() {
        if (statement != null) {
            return statement;
        }
        statement = new AuthorizationPolicyStatementPersistable();
        return statement;
    }

    public AuthorizationPolicyStatementPersistable getPolicyStatement() {
        return statement;
    }

    @Override
    public String getDescription() {
        return (String) get(Columns.description);
    }

    public void setDescription(String description) {
        put(Columns.description, description);
    }

    @Override
    public Collection<String> getPolicyableIds() {
        // Unchecked cast of the stored value; null when the column was never set.
        return (Collection<String>) get(Columns.policyableIds);
    }

    public Collection<String> setPolicyableIds(Collection<String> policyableIds) {
        return put(Columns.policyableIds, policyableIds);
    }

    public Collection<String> setPolicyables(Collection<Policyable> policyables) {
        // Each policyable is reduced to its id before storing.
        Collection<String> policyableIds = Utils.mapCollection(policyables, Resource::getId);
        return put(Columns.policyableIds, policyableIds);
    }

    public Collection<String> setPolicyableIds(String... policyableIds) {
        // List.of throws NullPointerException if any given id is null.
        return setPolicyableIds(List.of(policyableIds));
    }

    public void attach(AuthorizationPolicyAttach.In in) {
        // This replaces the stored ids rather than merging with them, and keeps only Action
        // instances. For example, [actionA, actionA, nonAction] is stored as {idOfActionA},
        // because the set collapses duplicates.
        put(Columns.policyableIds, (Set) Optional2.ofNullSafe(in.getPolicyables())
                .map(p -> p.stream()
                        .filter(r -> r instanceof Action)
                        .map(Resource::idOrNull)
                        .collect(Collectors.toSet())
                ).get());
    }
}
