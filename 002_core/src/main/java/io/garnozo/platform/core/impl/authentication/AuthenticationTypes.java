/*
 * Declares the known authentication types as constants, each built with the authentication-type
 * resource type and a fixed id, and each registered in the shared ALL collector as it is
 * initialised.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.AuthenticationType;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

public interface AuthenticationTypes
{
	ResourceType  RT       = ResourceTypes.AUTHENTICATION_TYPE;
	/**
	 * ALL must be declared before the constants, because interface fields initialise in textual
	 * order and each constant's initialiser adds to it.
	 */
	ListCollector<AuthenticationType> ALL = new ListCollector<>();
	AuthenticationType SSO_OIDC = ALL.add(AuthenticationTypeImpl.builder(RT, "7"));
	AuthenticationType ONE_TIME_LOGIN_TOKEN = ALL.add(AuthenticationTypeImpl.builder(RT, "6"));
	AuthenticationType OAUTH2_REFRESH_TOKEN = ALL.add(AuthenticationTypeImpl.builder(RT, "5"));
	AuthenticationType OAUTH2_CODE_GRANT = ALL.add(AuthenticationTypeImpl.builder(RT, "4"));
	AuthenticationType IMPERSONATION = ALL.add(AuthenticationTypeImpl.builder(RT, "3"));
	AuthenticationType BASIC = ALL.add(AuthenticationTypeImpl.builder(RT, "2"));
	AuthenticationType ROOT_PWD = ALL.add(AuthenticationTypeImpl.builder(RT, "1"));

	/**
	 * Empty on purpose: calling a static method of an interface forces it to initialise, which
	 * creates every constant and so fills ALL.
	 */
	static void init()
	{
	}
}
