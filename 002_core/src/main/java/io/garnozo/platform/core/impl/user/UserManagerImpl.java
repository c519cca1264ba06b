/*
 * Serves users from an ordered list of repositories: any supplied by a subclass, then a fixed
 * value repository over the Users.ALL collection, then the identity app's remote users added
 * through RemoteAppRepository. Lookup by user name goes through UserManager's default logic. When
 * that finds nothing, it retries the name as an app client id, so an app can be resolved as a
 * user.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.RemoteAppRepository;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.user.User;
import io.garnozo.platform.core.user.UserManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = UserManager.class)
public class UserManagerImpl implements UserManager, MultiRepositoryResourceManager<User> {

    /**
     * Holds the list-building lambda from the constructor; getRepositories reads the finished,
     * unmodifiable list through it.
     */
    private final SupplyOnce<Collection<ResourceRepository<User>>> repositories;

    public UserManagerImpl() {
        // Passing null means no subclass repositories; the ofNullSafe step then skips the addAll.
        this(null);
    }

    protected UserManagerImpl(Supplier<Collection<ResourceRepository<User>>> supplier) {
        this.repositories = SupplyOnce.withSupplier(() ->
                Optional2.ofNullSafe(new ArrayList<ResourceRepository<User>>())
                        .accept(l -> Optional2.ofNullSafe(supplier)
                                .map(s -> l.addAll(s.get())))
                        .accept(l -> l.add(ValueRepository.of(Users.ALL.makeImmutableAndGet())))
                        .accept(l -> RemoteAppRepository.add(l, Apps.Enum.identity, ResourceTypes.USERS, UserExternalResource::of))
                        .map(Collections::unmodifiableList)
                        .get()
        );
    }

    @Override
    public User getUserByUserName(RequestContext rc, String userName) {
        User user = UserManager.super.getUserByUserName(rc, userName);
        // The name is tried as a client id only after the normal lookup fails, so a real user with
        // that name wins; a null or empty name skips the retry and gets the normal lookup's null.
        if(user == null && !Strings.isNullOrEmpty(userName)) {
            return Apps.Enum.valueOfClientId(userName);
        }
        return user;
    }

    @Override
    public User getResource(RequestContext rc, String id) {
        return UserManager.super.getResource(rc, id);
    }

    @Override
    public Collection<ResourceRepository<User>> getRepositories() {
        return this.repositories.get();
    }

}
