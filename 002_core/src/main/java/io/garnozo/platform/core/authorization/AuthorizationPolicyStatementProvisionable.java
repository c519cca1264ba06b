/*
 * Authorization policy statement that also has the provisionable statement contract.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.policy.PolicyStatementProvisionable;

public interface AuthorizationPolicyStatementProvisionable
	extends
		PolicyStatementProvisionable,
		AuthorizationPolicyStatement {
}
