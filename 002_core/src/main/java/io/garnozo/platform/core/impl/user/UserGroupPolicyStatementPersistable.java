/*
 * Stored form of a user-group policy statement, persisted under the name
 * user_group_policy_statement; all state and behaviour come from PolicyStatementPersistable, and
 * each constructor passes straight through to it.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.policy.PolicyStatementPersistable;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.user.UserGroupPolicyStatementCreate;
import io.garnozo.platform.core.user.UserGroupPolicyStatementProvisionable;

import java.util.Map;

@PersistableBinding(
        name = "user_group_policy_statement",
        typeName = "io.garnozo.platform.core.impl.user.UserGroupPolicyStatementPersistable"
)
public class UserGroupPolicyStatementPersistable
        extends PolicyStatementPersistable
        implements UserGroupPolicyStatementProvisionable {

    /**
     * Empty instance, with every field left to the superclass defaults.
     */
    public UserGroupPolicyStatementPersistable() {
    }

    /**
     * Builds a new statement from create-request input.
     */
    public UserGroupPolicyStatementPersistable(
            UserGroupPolicyStatementCreate.In in) {
        super(in);
    }

    /**
     * Rebuilds a statement from its stored id, version and raw data map.
     */
    public UserGroupPolicyStatementPersistable(String id, int version,
                                               Map<String, Object> initialData) {
        super(id, version, initialData);
    }
}
