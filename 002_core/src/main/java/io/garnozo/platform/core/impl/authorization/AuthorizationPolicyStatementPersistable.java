/*
 * Persisted form of an authorization policy statement, stored under the name
 * "authorization_policy_statement". All storage and field handling come from
 * PolicyStatementPersistable. This class adds constructors that pass through to it: an empty one,
 * one that copies a create request, and one that rebuilds from a stored id, version and data map.
 */
package io.garnozo.platform.core.impl.authorization;

import io.garnozo.platform.core.authorization.AuthorizationPolicyStatementCreate;
import io.garnozo.platform.core.authorization.AuthorizationPolicyStatementProvisionable;
import io.garnozo.platform.core.impl.policy.PolicyStatementPersistable;
import io.garnozo.platform.core.persist.PersistableBinding;

import java.util.Map;

@PersistableBinding(
        name = "authorization_policy_statement",
        typeName = "io.garnozo.platform.core.impl.authorization.AuthorizationPolicyStatementPersistable"
)
public class AuthorizationPolicyStatementPersistable extends PolicyStatementPersistable
        implements AuthorizationPolicyStatementProvisionable {

    public AuthorizationPolicyStatementPersistable() {
    }

    /**
     * Field values are taken from the create request by the superclass.
     */
    public AuthorizationPolicyStatementPersistable(AuthorizationPolicyStatementCreate.In in) {
        super(in);
    }

    /**
     * Rebuilds an instance from its stored id, version and column data.
     */
    public AuthorizationPolicyStatementPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }
}
