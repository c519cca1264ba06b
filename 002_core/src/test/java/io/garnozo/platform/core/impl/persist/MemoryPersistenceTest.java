/*
 * Checks that the persist_memory settings bind the in-memory persistence service and runs the
 * shared round trip against it. It then saves one authorization policy and checks the CONTAINS and
 * IN filters against it. Every query goes through ids, which fetches the matching policies and
 * keeps only their ids, in the order the service returns them.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.impl.authorization.AuthorizationPolicyPersistable;
import io.garnozo.platform.core.impl.persist.memory.MemoryPersistenceServiceImpl;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.Resource;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class MemoryPersistenceTest {
    static {
        // settings: persist_memory.properties; each test class runs in its own JVM
        System.setProperty("io.garnozo.platform.init.app.name", "persist_memory");
    }

    @Test
    void savesGetsUpdatesAndQueries() {
        // The bound implementation is asserted first, so a round trip that passes against some
        // other service does not count as a pass for the memory store.
        assertInstanceOf(MemoryPersistenceServiceImpl.class, PersistenceService.get(SimpleRequestContext.nc()));
        PersistenceRoundTrip.run(SimpleRequestContext.nc());
    }

    /**
     * CONTAINS: the stored collection holds the value; IN: the given collection holds the stored value.
     */
    @Test
    void queriesByContainsAndIn() {
        RequestContext rc = SimpleRequestContext.nc();
        AuthorizationPolicyPersistable policy = new AuthorizationPolicyPersistable();
        // The policy stores two policyable ids. CONTAINS with "p-2" must find it, and "p-3", which
        // is not stored, must find nothing.
        policy.setPolicyableIds("p-1", "p-2");
        String id = PersistenceService.get(rc).save(rc, policy).getId();
        assertEquals(List.of(id), ids(rc, FilterOps.CONTAINS.queryFilter(AuthorizationPolicy.FIELDS.policyableIds(), "p-2")));
        assertEquals(List.of(), ids(rc, FilterOps.CONTAINS.queryFilter(AuthorizationPolicy.FIELDS.policyableIds(), "p-3")));
        // IN matches when the stored id is one of the given values. With ["x", id] the saved
        // policy is found, and with ["x"] alone nothing is found.
        assertEquals(List.of(id), ids(rc, FilterOps.IN.queryFilter(Resource.FIELDS.id(), List.of("x", id))));
        assertEquals(List.of(), ids(rc, FilterOps.IN.queryFilter(Resource.FIELDS.id(), List.of("x"))));
    }

    /**
     * The suppression covers assigning getAll's result to a typed collection of policies.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> ids(RequestContext rc, QueryFilter filter) {
        Collection<AuthorizationPolicyPersistable> found = PersistenceService.get(rc).getAll(rc, AuthorizationPolicyPersistable.class, filter);
        return found.stream().map(Resource::getId).collect(Collectors.toList());
    }
}
