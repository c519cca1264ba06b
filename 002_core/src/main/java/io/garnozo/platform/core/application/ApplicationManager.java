/*
 * Resource manager for applications, fetched per request through BINDING. Beyond generic lookups,
 * it resolves an application's authentication provider and the current application, and builds
 * base and SSO URLs. The shorter overloads of getBaseUrl and getSsoUrl pass absolute as false.
 */
package io.garnozo.platform.core.application;

import io.garnozo.platform.core.authentication.AuthenticationProvider;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ApplicationManager
	extends
		ResourceManager<Application>
{
	BindingType<ApplicationManager> BINDING = BindingType.of(ApplicationManager.class);

	public static ApplicationManager get(RequestContext c)
	{
		return ResourceManagers.get(c, BINDING);
	}

	AuthenticationProvider getAuthenticationProvider(RequestContext c, Application application);

	Application getCurrentApplication(RequestContext c);

	public static Application currentApplication(RequestContext c)
	{
		return get(c).getCurrentApplication(c);
	}

	/**
	 * Uses findOne with an EQUAL filter on the slug field.
	 */
	public default Application getApplicationBySlug(RequestContext c, String slug)
	{
		return findOne(c, FilterOps.EQUAL.queryFilter(Application.FIELDS.slug(), slug));
	}

	public default String getBaseUrl(RequestContext c, Application app)
	{
		return getBaseUrl(c, app, false);
	}
	public String getBaseUrl(RequestContext c, Application app, boolean absolute);

	public String getSsoUrl(RequestContext c, Application app, boolean absolute, String authToken);

	public default String getSsoUrl(RequestContext c, Application app, String authToken)
	{
		return getSsoUrl(c, app, false, authToken);
	}

	/**
	 * Returns Application.FIELDS, the same field set whose getFieldByName buildQueryFilter uses to
	 * map names to fields.
	 */
	@Override
	default Application.Fields<Application> getFields()
	{
		return Application.FIELDS;
	}
}
