/*
 * Serves user profiles from any repositories a subclass supplies, followed by the identity app's
 * remote profile repository added through RemoteAppRepository. Unlike the user manager it adds no
 * local value repository, so with the default constructor the remote source is the only one.
 */
package io.garnozo.platform.core.impl.user.profile;

import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.RemoteAppRepository;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.user.profile.UserProfile;
import io.garnozo.platform.core.user.profile.UserProfileManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = UserProfileManager.class)
public class UserProfileManagerImpl implements UserProfileManager, MultiRepositoryResourceManager<UserProfile> {

    /**
     * The constructor's lambda fills this; the list it yields is unmodifiable, so callers of
     * getRepositories cannot change the lookup order.
     */
    private final SupplyOnce<Collection<ResourceRepository<UserProfile>>> repositories;

    public UserProfileManagerImpl()
    {
        this(null);
    }

    protected UserProfileManagerImpl(Supplier<Collection<ResourceRepository<UserProfile>>> supplier) {
        this.repositories = SupplyOnce.withSupplier(() ->
                Optional2.ofNullSafe(new ArrayList<ResourceRepository<UserProfile>>())
                        .accept(l -> Optional2.ofNullSafe(supplier)
                                .map(s -> l.addAll(s.get())))
                        .accept(l -> RemoteAppRepository.add(l, Apps.Enum.identity, ResourceTypes.USER_PROFILE, UserProfileExternalResource::of))
                        .map(Collections::unmodifiableList)
                        .get()
        );
    }

    @Override
    public Collection<ResourceRepository<UserProfile>> getRepositories() {
        return this.repositories.get();
    }

}
