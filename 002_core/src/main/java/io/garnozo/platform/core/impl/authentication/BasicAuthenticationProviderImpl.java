/*
 * Authentication provider that sends a fixed Basic Authorization header. The builder collects a
 * user name and password, and the constructor encodes them once. getAuthorizationHeader then
 * returns that precomputed string for every request and ignores its arguments.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Constants;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Tuple2;

public class BasicAuthenticationProviderImpl extends AuthenticationProviderImpl implements AuthorizationHeader
{
	public static Builder builder(ResourceType resourceType, String instanceId){return new Builder(resourceType, instanceId);}

	private final String authorizationHeader;

	private BasicAuthenticationProviderImpl(Builder builder)
	{
		super(builder);
		// Encoded at build time, so setUserName and setPassword must be called before build; later
		// changes to the builder do not affect a built provider.
		this.authorizationHeader = basicAuthorizationHeader(builder.userName, builder.password);
	}

	@Override
	public String getAuthorizationHeader(RequestContext rc, Application application)
	{
		return authorizationHeader;
	}

	public static class Builder extends AuthenticationProviderImpl.Builder<Builder>
	{
		private String userName;
		private String password;
		private Builder(ResourceType resourceType, String instanceId)
		{
			super(resourceType, instanceId);
		}

		@Override
		public BasicAuthenticationProviderImpl build()
		{
			return new BasicAuthenticationProviderImpl(this);
		}

		@Override
		protected Builder thisBuilder()
		{
			return this;
		}

		public Builder setUserName(String userName)
		{
			this.userName = userName;
			return this;
		}

		public Builder setPassword(String password)
		{
			this.password = password;
			return this;
		}
	}

	public static String basicAuthorizationHeader(String userName, String pwd)
	{
		// Returns null when the check on both values fails. Otherwise it returns the word Basic, a
		// space and the pair encoded by the same transformer that Authorization.Basic uses to
		// decode it.
		if(Strings.isAnyNonEmpty(userName, pwd))
		{
			return "Basic"+" "+ Constants.Auth.BASIC_AUTHORIZATION_TRANSFORMER.leftToRight(new Tuple2<>(userName, pwd));
		}
		return null;
	}
}
