/*
 * Serves policy fields from several repositories together, with newly created fields stored as
 * PolicyFieldPersistable. The repository list is not built in the constructor. Instead, SupplyOnce
 * runs the lambda when getRepositories asks for it, so the built-in field collections are read at
 * that point rather than at construction.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.authorization.AuthorizationPolicyFields;
import io.garnozo.platform.core.impl.user.UserGroups;
import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyFieldManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

@ResourceManagerBinding(service = "default", value = PolicyFieldManager.class)
public class PolicyFieldManagerImpl implements PolicyFieldManager, MultiRepositoryResourceManager<PolicyField> {
    private final SupplyOnce<Collection<ResourceRepository<PolicyField>>> repositories;

    public PolicyFieldManagerImpl() {
        // With no supplier, the repositories hold the persisted fields and the built-in
        // authorization policy and user-group fields.
        this(null);
    }

    // Extra repositories from the supplier come first, followed by the persisted fields, the built-in
    // authorization policy fields and the user-group fields
    protected PolicyFieldManagerImpl(SupplyOnce<Collection<ResourceRepository<PolicyField>>> supplier) {
        // The raw cast lets repositories of different element types share one list, and wrapping
        // the list as unmodifiable stops callers from adding or removing repositories.
        repositories = SupplyOnce.withSupplier(() -> (Collection) Optional2.ofNullSafe(new ArrayList<>())
                .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
                .accept(l -> l.add(PersistenceRepository.of(PolicyFieldPersistable.class)))
                .accept(l -> l.add(ValueRepository.of(Utils.castOrNull(AuthorizationPolicyFields.ALL.makeImmutableAndGet(), Collection.class))))
                .accept(l -> l.add(ValueRepository.of(UserGroups.ALL.makeImmutableAndGet())))
                .map(Collections::unmodifiableList)
                .get());
    }

    /**
     * Tells the manager which persistable type backs saved policy fields.
     */
    @Override
    public Class<PolicyFieldPersistable> getPersistableClass() {
        return PolicyFieldPersistable.class;
    }

    @Override
    public Collection<ResourceRepository<PolicyField>> getRepositories() {
        return repositories.get();
    }
}
