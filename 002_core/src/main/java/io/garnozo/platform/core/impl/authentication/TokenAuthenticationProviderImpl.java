/*
 * Authentication provider that sends a fixed, preformatted Authorization header. The builder
 * formats the token either as a Bearer header or in the "Token token=" form. Whichever of the two
 * setters is called last decides the stored header, and getAuthorizationHeader returns that value
 * unchanged for every request.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Strings;

public class TokenAuthenticationProviderImpl extends AuthenticationProviderImpl implements AuthorizationHeader
{
	public static Builder builder(ResourceType resourceType, String instanceId){return new Builder(resourceType, instanceId);}

	private final String authorizationHeader;

	private TokenAuthenticationProviderImpl(Builder builder)
	{
		super(builder);
		// Null if neither token setter was called, so the provider then supplies no header value.
		this.authorizationHeader = builder.authorizationHeader;
	}

	@Override
	public String getAuthorizationHeader(RequestContext rc, Application application)
	{
		return authorizationHeader;
	}

	public static class Builder extends AuthenticationProviderImpl.Builder<Builder>
	{
		private String authorizationHeader;
		private Builder(ResourceType resourceType, String instanceId)
		{
			super(resourceType, instanceId);
		}

		@Override
		public TokenAuthenticationProviderImpl build()
		{
			return new TokenAuthenticationProviderImpl(this);
		}

		@Override
		protected Builder thisBuilder()
		{
			return this;
		}

		public Builder setBearerToken(String token)
		{
			this.authorizationHeader = bearerHeader(token);
			return this;
		}

		public Builder setFlexToken(String token)
		{
			this.authorizationHeader = rynsTokenHeader(token);
			return this;
		}
	}

	/**
	 * Wraps a non-empty token as "Token token=" plus the token, so abc becomes "Token token=abc".
	 * A null or empty token is passed back as it was given.
	 */
	public static String rynsTokenHeader(String token)
	{
		if(!Strings.isNullOrEmpty(token)){return String.format("Token token=%s", token);}
		return token;
	}

	public static String bearerHeader(String token)
	{
		// Follows the same rule as rynsTokenHeader: abc becomes "Bearer abc", while null or empty
		// comes back unchanged and is then what the provider sends.
		if(!Strings.isNullOrEmpty(token)){return "Bearer" + ' ' + token;}
		return token;
	}
}
