/*
 * Provisioning resource exposing a statement's right value or values as untyped Objects.
 */
package io.garnozo.platform.core.policy;

import io.garnozo.platform.core.provisioning.ProvisioningResource;

public interface PolicyStatementProvisionable extends ProvisioningResource {

	public Object getRightFieldValues();

	public Object getRightFieldValue();

}
