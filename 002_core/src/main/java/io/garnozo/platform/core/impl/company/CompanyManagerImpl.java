/*
 * Supplies the repositories that company lookups draw from. The list holds any repositories from
 * the optional supplier, followed by a remote repository for company resources in the identity
 * app, which CompanyExternalResource::of adapts into Company objects. The list is built by the
 * lambda given to SupplyOnce.withSupplier rather than in the constructor body, and it is wrapped
 * as unmodifiable, so callers cannot add repositories later.
 */
package io.garnozo.platform.core.impl.company;

import io.garnozo.platform.core.company.Company;
import io.garnozo.platform.core.company.CompanyManager;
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
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = CompanyManager.class)
public class CompanyManagerImpl implements CompanyManager, MultiRepositoryResourceManager<Company> {

    private final SupplyOnce<Collection<ResourceRepository<Company>>> repositories;

    public CompanyManagerImpl() {
        this(null);
    }

    /**
     * Subclasses can put their own repositories ahead of the remote one; the order in the list
     * follows the order of the accept calls.
     */
    protected CompanyManagerImpl(Supplier<Collection<ResourceRepository<Company>>> supplier) {
        this.repositories = SupplyOnce.withSupplier(() ->
                Optional2.ofNullSafe(new ArrayList<ResourceRepository<Company>>())
                        .accept(list -> {
                            // the default constructor passes no extra repositories
                            if (supplier != null) {
                                // The supplier must not return null, since ArrayList.addAll throws
                                // NullPointerException on a null collection.
                                list.addAll(supplier.get());
                            }
                        })
                        .accept(list -> RemoteAppRepository
                                .add(list,
                                        Apps.Enum.identity,
                                        ResourceTypes.COMPANY,
                                        CompanyExternalResource::of))
                        .map(Collections::unmodifiableList)
                        .get());
    }

    @Override
    public Collection<ResourceRepository<Company>> getRepositories() {
        // Returns the unmodifiable list built by the supplier above.
        return repositories.get();
    }

}
