/*
 * Handles session update requests. Validation requires a session, and processing applies the
 * changes only when that session is an in-memory UserSessionInstant.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.authentication.UserSessionUpdate;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

@HandlerBinding(service = "default", value = UserSessionUpdate.In.class)
public class UserSessionUpdateHandler implements SimpleHandler<UserSessionUpdate.In, UserSession>
{
	@Override
	public void doValidate(RequestContext rc, UserSessionUpdate.In in, Output.Buildable<UserSession> out)
	{
		if(in.getUserSession() == null){out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "userSession");}
	}

	@Override
	public void doProcess(RequestContext rc, UserSessionUpdate.In in, Output.Buildable<UserSession> out)
	{
		// Sessions of any other kind, such as UserSessionExternalResource, give null here and are
		// left unchanged.
		UserSessionInstant session = Utils.castOrNull(in.getUserSession(), UserSessionInstant.class);
		if (session != null)
		{
			session.update(rc, in);
		}
		// The body is set to the updated session, or to null for other kinds, and the success code
		// is added in both cases.
		out.body.set(session);
		out.addSuccessResponseCode(rc, in);
	}
}
