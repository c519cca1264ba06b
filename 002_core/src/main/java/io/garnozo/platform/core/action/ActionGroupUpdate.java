/*
 * Update request for an action group. It takes the shared name, application and action parameters
 * plus the group to change.
 */
package io.garnozo.platform.core.action;

import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface ActionGroupUpdate
{
	static interface In extends ActionGroupCUReq, Input<ActionGroup>
	{
		InputType<In> TYPE = InputType.of(In.class);

		@Override
		default InputType<ActionGroupUpdate.In> getInputType()
		{
			return TYPE;
		}

		ActionGroup getActionGroup();

		static class Buildable extends ActionGroupCUReq.Buildable implements In
		{
			/**
			 * Resolved through PARAM_CONFIG_BY_ID_OR_NAME, so the target group may be given by id
			 * or by name.
			 */
			public final ResourceParam<ActionGroup> actionGroup = new ResourceParam<>(this, ActionGroup.PARAM_CONFIG_BY_ID_OR_NAME);

			@Override
			public ActionGroup getActionGroup()
			{
				return actionGroup.get();
			}
		}
	}
}
