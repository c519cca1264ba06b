/*
 * Marks a user-group policy statement that can also be provisioned.
 */
package io.garnozo.platform.core.user;

import io.garnozo.platform.core.policy.PolicyStatementProvisionable;

public interface UserGroupPolicyStatementProvisionable extends PolicyStatementProvisionable, UserGroupPolicyStatement {
}
