/*
 * Adapts a session held as an external resource to the UserSession interface by reading each
 * property by name from the underlying resource. String and collection properties are cast
 * directly, while time and duration properties go through a lenient numeric parse.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.repository.ExternalResource;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Numbers;

import java.util.Collection;

public class UserSessionExternalResource extends ExternalResource implements UserSession
{
	public static UserSessionExternalResource of(ResourceExternal external){return new UserSessionExternalResource(external);}
	private UserSessionExternalResource(ResourceExternal external){super(external);}

	@Override
	public String getAuthenticatedUserId()
	{
		// The cast throws ClassCastException if the stored value is present but not a String.
		return (String) get("authenticatedUserId");
	}

	@Override
	public String getAuthorizedUserId()
	{
		return (String) get("authorizedUserId");
	}

	@Override
	public String getAuditedUserId()
	{
		return (String) get("auditedUserId");
	}

	@Override
	public long getExpiresIn()
	{
		// The value is parsed as a double and then truncated toward zero by longValue, so 90.9
		// becomes 90.
		return Numbers.parseDoubleOrZero(get("expiresIn")).longValue();
	}

	@Override
	public long getCreatedAt()
	{
		return Numbers.parseDoubleOrZero(get("createdAt")).longValue();
	}

	@Override
	public long getModifiedAt()
	{
		return Numbers.parseDoubleOrZero(get("modifiedAt")).longValue();
	}

	@Override
	public String getSessionKey()
	{
		return (String) get("sessionKey");
	}

	@Override
	public long getEndedAt()
	{
		return Numbers.parseDoubleOrZero(get("endedAt")).longValue();
	}

	@Override
	public String getAuthenticationTypeId()
	{
		return (String) get("authenticationTypeId");
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<String> getAuthorizationPolicyIds()
	{
		// Unchecked cast: the element types are not verified here, so a wrong element type only
		// fails when an element is used as a String.
		return (Collection<String>) get("authorizationPolicyIds");
	}
}
