/*
 * Extends ActionGroup without adding members; it declares only its own Fields type and FIELDS
 * instance.
 */
package io.garnozo.platform.core.action;

public interface ActionGroupProvisionable extends ActionGroup
{
	Fields.I FIELDS = new Fields.I();

	interface Fields<Q extends ActionGroupProvisionable> extends ActionGroup.Fields<Q>
	{

		class I implements Fields<ActionGroupProvisionable>
		{
			private I()
			{
			}
		}
	}
}
