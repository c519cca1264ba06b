/*
 * Create request for an action group. It adds only its own input type to the shared name,
 * application and action parameters.
 */
package io.garnozo.platform.core.action;

import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

public interface ActionGroupCreate
{
	static interface In extends ActionGroupCUReq, Input<ActionGroup>
	{
		InputType<In> TYPE = InputType.of(In.class);

		@Override
		default InputType<ActionGroupCreate.In> getInputType()
		{
			return TYPE;
		}

		static class Buildable extends ActionGroupCUReq.Buildable implements In
		{

		}
	}
}
