/*
 * Input for creating an application. The authentication provider is resolved by id through
 * AuthenticationProvider's parser, while name and slug stay plain strings; each parameter takes
 * this input as its owner.
 */
package io.garnozo.platform.core.application;

import io.garnozo.platform.core.authentication.AuthenticationProvider;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceParam;

public interface ApplicationCreate
{
	public static class In extends AbstractBuildable implements Input<Application>
	{
		public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

		@Override
		public InputType<In> getInputType()
		{
			return REQUEST_TYPE;
		}

		public final ResourceParam<AuthenticationProvider> authenticationProvider =
			new ResourceParam<>(this, AuthenticationProvider.PC_AUTHENTICATION_PROVIDER_BY_ID);

		public final StringParam name = new StringParam(this);

		public final StringParam slug = new StringParam(this);
	}
}
