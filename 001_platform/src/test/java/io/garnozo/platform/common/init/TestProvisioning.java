/*
 * Defines the test schema and resource provider over the in-memory USERS list, and adds both to
 * the program's registries through register. The provider lists local users from USERS. It pairs a
 * user with an external resource when the user's external id equals the resource's "id". A new
 * user starts with no external id and no name. The save function then copies "id" and "name" from
 * the external resource and adds the user to USERS if it is not already there. Tests read and
 * change USERS directly as well.
 */
package io.garnozo.platform.common.init;

import io.garnozo.platform.core.impl.provisioning.Attributes;
import io.garnozo.platform.core.impl.provisioning.ProvisioningResourceProviderImpl;
import io.garnozo.platform.core.impl.provisioning.ProvisioningResourceProviders;
import io.garnozo.platform.core.impl.provisioning.ProvisioningResourceTypes;
import io.garnozo.platform.core.impl.provisioning.SchemaImpl;
import io.garnozo.platform.core.impl.provisioning.Schemas;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.Schema;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.Filter;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one schema (slug and path "users") and resource provider of the tests, over an in-memory
 * list of users, registered as an application built on the library registers its own before their
 * first use. A user matches the external resource whose "id" is its external id.
 */
public final class TestProvisioning {

    /**
     * Shared by every test and read while other threads may save into it, hence a copy-on-write
     * list.
     */
    public static final CopyOnWriteArrayList<User> USERS = new CopyOnWriteArrayList<>();

    public static final Schema SCHEMA = SchemaImpl.builder(Schemas.RT, "test.users")
            .setName("users").setPath("users").setReferenceId("users")
            .setProvisioningResourceType(ProvisioningResourceTypes.BASE_RESOURCE)
            .setResourceAttributes(Attributes.ALL_ATTRIBUTES)
            .build();

    public static final ProvisioningResourceProvider<User> PROVIDER = new ProvisioningResourceProviderImpl.Builder<User>(
            ProvisioningResourceProviders.RT, "test.users")
            .setGetResourcesFunction(rc -> USERS.stream())
            .setMatchingFilter(new Filter<>() {
                // The left field, the operator and the right field are all null, so matching rests
                // entirely on matches below.
                @Override public QueryField<User> getLeftField() { return null; }
                @Override public FilterOp getFilterOp() { return null; }
                @Override public QueryField<ResourceExternal> getRightField() { return null; }
                @Override public boolean matches(RequestContext rc, User user, ResourceExternal external) {
                    // A user with no external id never matches. Without the null check, a new user
                    // would match any external resource that lacks "id".
                    return user.externalId != null && Objects.equals(user.externalId, external.getValue("id"));
                }
            })
            .setCreateNewResourceFunction((rc, activation, external) -> new User(null))
            .setSaveResourceFunction((rc, user, external) -> {
                // Saving overwrites both fields, so a second pull with a new name updates the same
                // user.
                user.externalId = (String) external.getValue("id");
                user.name = (String) external.getValue("name");
                // User does not override equals, so addIfAbsent compares by identity. An existing
                // user is updated in place and never listed twice, while a new one is added once.
                USERS.addIfAbsent(user);
                return user;
            })
            .build();

    private TestProvisioning() {
    }

    /**
     * Package-private, and called from StartedProgram after the program starts, so the schema and
     * provider exist before any test uses them.
     */
    static void register() {
        Schemas.ALL.add(SCHEMA);
        ProvisioningResourceProviders.ALL.add(PROVIDER);
    }

    public static final class User implements ProvisioningResource {
        private static final AtomicInteger IDS = new AtomicInteger();
        /**
         * Ids are "test-user-1", "test-user-2" and so on, unique within the test JVM because the
         * counter is static and atomic.
         */
        private final String id = "test-user-" + IDS.incrementAndGet();
        /**
         * Volatile because the provider may write these fields on a thread other than the test
         * that reads them.
         */
        public volatile String externalId;
        public volatile String name;

        public User(String name) {
            this.name = name;
        }

        @Override
        public String getId() {
            return id;
        }
    }
}
