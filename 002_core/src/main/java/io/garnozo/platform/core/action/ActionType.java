/*
 * Named resource that ActionManager.getActionType returns for an action. It declares only its own
 * Fields type and instance.
 */
package io.garnozo.platform.core.action;

import io.garnozo.platform.core.resource.template.ResourceWithName;

public interface ActionType extends ResourceWithName
{
	Fields.I FIELDS = new Fields.I();

	interface Fields<Q extends ActionType> extends ResourceWithName.Fields<Q>
	{
		class I implements Fields<ActionType>
		{
			private I()
			{
			}
		}
	}
}
