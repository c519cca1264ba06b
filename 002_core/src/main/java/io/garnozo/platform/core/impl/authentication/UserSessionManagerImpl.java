/*
 * Resource manager for user sessions, bound under the "default" service. Its repository list is
 * built lazily. Repositories from an optional supplier come first, then the remote repository for
 * the authentication app is added, and the result is wrapped as unmodifiable.
 */
package io.garnozo.platform.core.impl.authentication;

import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.authentication.UserSessionManager;
import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.RemoteAppRepository;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = UserSessionManager.class)
public class UserSessionManagerImpl implements UserSessionManager, MultiRepositoryResourceManager<UserSession>
{
	private final SupplyOnce<List<ResourceRepository<UserSession>>> repositories;

	public UserSessionManagerImpl()
	{
		// With a null supplier the list holds only what RemoteAppRepository.add contributes for
		// the authentication app.
		this(null);
	}

	protected UserSessionManagerImpl(Supplier<Collection<ResourceRepository<UserSession>>> supplier)
	{
		// Order matters: supplier repositories are added before the remote one, so they come first
		// in the returned list. The supplier is called only when the list is built, not in this
		// constructor.
		repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<UserSession>>())
				.accept(l -> { if (supplier != null) l.addAll(supplier.get()); })
				.accept(l -> RemoteAppRepository.add(l, Apps.Enum.authentication, ResourceTypes.USER_SESSION, UserSessionExternalResource::of))
				.map(Collections::unmodifiableList)
				.get());
	}

	@Override
	public Collection<ResourceRepository<UserSession>> getRepositories()
	{
		return repositories.get();
	}
}
