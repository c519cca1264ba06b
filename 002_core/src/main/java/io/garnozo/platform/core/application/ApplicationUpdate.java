/*
 * Input for updating an application. It holds the target application plus new name, slug and base
 * URL values as plain string parameters.
 */
package io.garnozo.platform.core.application;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface ApplicationUpdate
{
	public static class In extends AbstractBuildable implements Input<Application>
	{
		public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

		@Override
		public InputType<In> getInputType()
		{
			return REQUEST_TYPE;
		}

		public final StringParam name = new StringParam(this);

		public final StringParam slug = new StringParam(this);

		public final StringParam baseUrl = new StringParam(this);

		/**
		 * The target is resolved through PC_APPLICATION_BY_ID, so it is found by id only.
		 */
		public final ResourceParam<Application> application = new ResourceParam<>(this, Application.PC_APPLICATION_BY_ID);
	}
}
