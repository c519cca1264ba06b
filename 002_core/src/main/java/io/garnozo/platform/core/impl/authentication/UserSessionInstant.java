/*
 * In-memory user session, created by UserSessionCreateHandler and changed by
 * UserSessionUpdateHandler. It copies the user ids, authentication type id, expiry and
 * authorization policies from the create input and stamps the creation time from the calendar
 * service. A random session key is generated, and the resource id is derived from it. The session
 * also serves as a per-session cache, with entries held in a plain HashMap keyed by cache key and
 * created on demand. After construction only update and updateNow change its state.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.authentication.UserSessionCreate;
import io.garnozo.platform.core.authentication.UserSessionUpdate;
import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheProvider;
import io.garnozo.platform.core.cache.Cacheable;
import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.repository.InstantResource;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Maps;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class UserSessionInstant implements UserSession, InstantResource, CacheProvider
{
	/**
	 * A plain HashMap with no synchronisation in this class; each session holds its own entries.
	 */
	private final Map<CacheKey<?>, Cacheable> cache      = new HashMap<>();
	private final String           sessionKey              = Strings.randomUUID();
	private final String           authenticationTypeId;
	private final String           authenticatedUserId;
	private final String           authorizedUserId;
	private final String           auditedUserId;
	private final long             createdAt;
	private       long             modifiedAt;
	private 	  long             endedAt;
	private final long             expiresIn;
	private       Collection<AuthorizationPolicy> authorizationPolicies;
	/**
	 * Initialised after sessionKey because field initialisers run in textual order. It reads RT,
	 * which is set during class initialisation and so is already available when an instance is
	 * created, even though it is declared last.
	 */
	private final String           id           = RT.getResourceId(sessionKey);

	UserSessionInstant(RequestContext rc, UserSessionCreate.In in)
	{
		this.authenticatedUserId = Resource.idOrNull(in.getAuthenticatedUser());
		this.authorizedUserId = Resource.idOrNull(in.getAuthorizedUser());
		this.auditedUserId = Resource.idOrNull(in.getAuditedUser());
		// modifiedAt and endedAt are left at zero here, so zero means the session was never
		// touched by updateNow or never ended.
		this.createdAt = CalendarService.get(rc).getSystemCurrentTimeMillis();
		this.authenticationTypeId = Resource.idOrNull(in.getAuthenticationType());
		this.expiresIn = in.getExpiresIn();
		this.authorizationPolicies = in.getAuthorizationPolicies();
	}

	@Override
	public String getSessionKey()
	{
		return sessionKey;
	}

	@Override
	public String getId()
	{
		return id;
	}

	// Cache
	@Override
	@SuppressWarnings("unchecked")
	public <V extends Cacheable, K extends CacheKey<V>> V get(K key, boolean newIfAbsent)
	{
		// newIfAbsent picks the supplier given to getOrPut for a missing key: the key's own
		// newCacheable when true, Utils.NULL otherwise.
		return (V) Maps.getOrPut(cache, key, newIfAbsent ? key::newCacheable : Utils::NULL);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <V extends Cacheable, K extends CacheKey<V>> V get(K key, boolean newIfAbsent, Supplier<V> valueSupplier)
	{
		// A custom supplier is used only when it is non-null and creation is allowed. Otherwise
		// this behaves exactly like the two-argument get.
		if (valueSupplier != null && newIfAbsent)
		{
			return (V) Maps.getOrPut(cache, key, valueSupplier::get);
		}
		else
		{
			return (V) Maps.getOrPut(cache, key, newIfAbsent ? key::newCacheable : Utils::NULL);
		}
	}

	@Override
	public String getAuthenticatedUserId()
	{
		return authenticatedUserId;
	}

	@Override
	public String getAuthorizedUserId()
	{
		return authorizedUserId;
	}

	@Override
	public String getAuditedUserId()
	{
		return auditedUserId;
	}

	@Override
	public long getExpiresIn()
	{
		return expiresIn;
	}

	@Override
	public long getCreatedAt()
	{
		return createdAt;
	}

	@Override
	public long getModifiedAt()
	{
		return modifiedAt;
	}

	@Override
	public long getEndedAt()
	{
		return endedAt;
	}

	void update(RequestContext rc, UserSessionUpdate.In in)
	{
		// endedAt is set to the current time on every end-now request, so a second request moves
		// the end time later.
		if(in.isEndNow())
		{
			this.endedAt = CalendarService.get(rc).getSystemCurrentTimeMillis();
		}
		// A null policy collection keeps the current policies. A non-null one replaces them, even
		// when it is empty.
		if(in.getAuthorizationPolicies() != null)
		{
			this.authorizationPolicies = in.getAuthorizationPolicies();
		}
	}

	/**
	 * update does not touch modifiedAt, so the modification time changes only when a caller
	 * invokes this method.
	 */
	void updateNow(RequestContext rc)
	{
		this.modifiedAt = CalendarService.get(rc).getSystemCurrentTimeMillis();
	}

	@Override
	public String getAuthenticationTypeId()
	{
		return authenticationTypeId;
	}

	@Override
	public Collection<String> getAuthorizationPolicyIds()
	{
		// Computed on each call from the stored policy objects, dropping any null ids.
		return Resource.idsExcludingNull(authorizationPolicies);
	}

	private final static ResourceType RT = ResourceTypes.USER_SESSION_INSTANT;
}
