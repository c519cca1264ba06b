/*
 * Holds the inputs shared by action group create and update requests: a name, applications and
 * actions. Each list parameter parses raw values through the ParamConfig it is given, and the
 * getters return the parsed values.
 */
package io.garnozo.platform.core.action;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.ListParam;
import io.garnozo.platform.core.buildable.StringParam;

import java.util.Collection;

interface ActionGroupCUReq
{
	abstract class Buildable extends AbstractBuildable implements ActionGroupCUReq
	{
		public StringParam name = new StringParam(this);

		public ListParam<Application> applications = new ListParam<>(this, Application.PC_APPLICATIONS_BY_IDS);

		/**
		 * Accepts a comma separated string or a list of ids or reference ids.
		 */
		public ListParam<Action> actions = new ListParam<>(this,
														   Action.PC_ACTIONS_BY_IDS_OR_REFERENCE_IDS);

		@Override
		public String getName()
		{
			return name.get();
		}

		@Override
		public Collection<Application> getApplications()
		{
			return applications.get();
		}

		@Override
		public Collection<Action> getActions()
		{
			return actions.get();
		}
	}

	String getName();

	Collection<Application> getApplications();

	Collection<Action> getActions();
}
