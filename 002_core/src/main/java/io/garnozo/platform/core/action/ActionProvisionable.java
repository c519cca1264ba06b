/*
 * Combines Action with ProvisioningResource. Its Fields extends only ProvisioningResource.Fields,
 * so it lacks Action's parentActionId query field.
 */
package io.garnozo.platform.core.action;

import io.garnozo.platform.core.provisioning.ProvisioningResource;

public interface ActionProvisionable
	extends Action, ProvisioningResource
{
	Fields.I FIELDS = new Fields.I();

	interface Fields<Q extends ActionProvisionable>
		extends ProvisioningResource.Fields<Q>
	{

		class I implements Fields<ActionProvisionable>
		{
			private I()
			{
			}
		}
	}
}
