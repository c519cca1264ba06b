/*
 * Service-to-service provider for one configured application. At construction it reads that app's
 * client id and secret from configuration and precomputes a Basic header from them. For each
 * request it prefers the caller's auth token from the authentication service and sends it as a
 * Bearer header, falling back to the Basic header when the token is null or empty.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

public class RynsS2SAuthenticationProviderImpl extends AuthenticationProviderImpl implements AuthorizationHeader
{
	public static Builder builder(ResourceType resourceType, String instanceId){return new Builder(resourceType, instanceId);}

	private final Apps.Enum app;
	private final String basicAuthorizationHeader;

	private RynsS2SAuthenticationProviderImpl(Builder builder)
	{
		super(builder);
		this.app = builder.app;
		// Config keys are the app id, a dot and the property name. setApp must be called before
		// build, because app is dereferenced here.
		String clientId = AppConfig.getString(app.getId() + '.' + "clientId").get();
		String clientSecret = AppConfig.getString(app.getId() + '.' + "clientSecret").get();
		basicAuthorizationHeader = BasicAuthenticationProviderImpl.basicAuthorizationHeader(clientId, clientSecret);
	}

	@Override
	public String getAuthorizationHeader(RequestContext rc, Application application)
	{
		String authToken = Optional2.ofNullSafe(AuthenticationService.get(rc))
				.map(rc, AuthenticationService::getAuthToken)
				.get();
		// A null or empty token selects the precomputed Basic header; any other token becomes
		// "Bearer " followed by the token.
		if(Utils.isNullOrEmpty(authToken))
		{
			return basicAuthorizationHeader;
		}
		return String.format("Bearer %s", authToken);
	}

	public static class Builder extends AuthenticationProviderImpl.Builder<Builder>
	{
		private Apps.Enum app;
		private Builder(ResourceType resourceType, String instanceId)
		{
			super(resourceType, instanceId);
			// Sets the provider type to S2S in the constructor, so it is already set before any
			// setter the caller chains afterwards.
			setAuthenticationProviderType(AuthenticationProviderTypes.Enum.S2S);
		}

		@Override
		public RynsS2SAuthenticationProviderImpl build()
		{
			return new RynsS2SAuthenticationProviderImpl(this);
		}

		@Override
		protected Builder thisBuilder()
		{
			return this;
		}

		public Builder setApp(Apps.Enum app)
		{
			this.app = app;
			return this;
		}
	}
}
