/*
 * Authorization policy that is also a provisioning resource. Its fields combine both parents'
 * query fields.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.provisioning.ProvisioningResource;

public interface AuthorizationPolicyProvisionable extends AuthorizationPolicy, ProvisioningResource {
	public static interface Fields<Q extends AuthorizationPolicyProvisionable>
		extends AuthorizationPolicy.Fields<Q>, ProvisioningResource.Fields<Q> {
		public static class I implements Fields<AuthorizationPolicyProvisionable> {
			private I() {
			}
		}
	}

	public static Fields.I FIELDS = new Fields.I();
}
