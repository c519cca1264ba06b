/*
 * Handles session creation requests. Validation requires an authenticated user and an
 * authentication type. Processing builds a new in-memory UserSessionInstant from the input and
 * returns it as the body with a success code.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.authentication.UserSessionCreate;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;

@HandlerBinding(service = "default", value = UserSessionCreate.In.class)
public class UserSessionCreateHandler implements SimpleHandler<UserSessionCreate.In, UserSession>
{
	@Override
	public void doValidate(RequestContext rc, UserSessionCreate.In in, Output.Buildable<UserSession> out)
	{
		// A reference whose id resolves to null counts as missing. Each missing field adds its own
		// validation code, so both fields can be reported in one response.
		if(Resource.idOrNull(in.getAuthenticatedUser()) == null){out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "authenticatedUser");}
		if(Resource.idOrNull(in.getAuthenticationType()) == null){out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "authenticationType");}
	}

	@Override
	public void doProcess(RequestContext rc, UserSessionCreate.In in, Output.Buildable<UserSession> out)
	{
		// Nothing here stores the session; it is only placed in the response body.
		out.body.set(new UserSessionInstant(rc, in));
		out.addSuccessResponseCode(rc, in);
	}
}
