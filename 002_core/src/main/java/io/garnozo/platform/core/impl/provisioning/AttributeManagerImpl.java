/*
 * Serves provisioning attributes from a fixed list of repositories and exposes each attribute's
 * read function, write function and sub-attributes. The repository list is built from the lambda
 * in the constructor and held by a SupplyOnce, which getRepositories reads. The list holds the
 * supplier's repositories first and a value repository over Attributes.ALL_ATTRIBUTES last. The
 * three accessor methods cast the attribute to Attributes.Impl and call that class's getters
 * through method references, so an attribute of any other class never reaches those getters.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.Attribute;
import io.garnozo.platform.core.provisioning.AttributeManager;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ReadFunction;
import io.garnozo.platform.core.provisioning.WriteFunction;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(
        service = "default",
        value = AttributeManager.class
)
public class AttributeManagerImpl implements AttributeManager, MultiRepositoryResourceManager<Attribute<?, ?>> {
    /**
     * Holds the repository list that getRepositories returns; it is computed from the
     * constructor's lambda rather than in the constructor body.
     */
    private final SupplyOnce<Collection<ResourceRepository<Attribute<?, ?>>>> repositories;

    public AttributeManagerImpl() {
        // A null supplier is skipped by the null-safe wrapper, so this manager's list holds only
        // the value repository over Attributes.ALL_ATTRIBUTES.
        this(null);
    }

    public AttributeManagerImpl(Supplier<Collection<ResourceRepository<Attribute<?, ?>>>> supplier) {
        // The supplier's elements, then a value repository over Attributes.ALL_ATTRIBUTES, are
        // copied into a new list, which is then wrapped unmodifiable. Callers cannot change the
        // manager's repositories, and later changes to the supplier's collection are not seen.
        this.repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<Attribute<?, ?>>>())
                .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
                .accept(l -> l.add(ValueRepository.of(Attributes.ALL_ATTRIBUTES)))
                .map(Collections::unmodifiableList).get()
        );
    }

    @Override
    public Collection<ResourceRepository<Attribute<?, ?>>> getRepositories() {
        return this.repositories.get();
    }

    @Override
    public <R extends ProvisioningResource, T> ReadFunction<R, T> getReadFunction(RequestContext rc, Attribute<R, T> attribute) {
        // The raw cast is unchecked: the result carries whatever R and T the Impl was built with,
        // whatever the caller's type arguments are. Because Attributes.Impl::getReadFunction
        // dispatches virtually, a wrapper attribute returns its wrapped attribute's read function
        // when it has none of its own.
        return (ReadFunction) Optional2.ofNullSafeCast(attribute, Attributes.Impl.class).map(Attributes.Impl::getReadFunction).get();
    }

    @Override
    public <R extends ProvisioningResource, T> WriteFunction<R, T> getWriteFunction(RequestContext rc, Attribute<R, T> attribute) {
        // Works the same way as getReadFunction, using the Impl's write function and the wrapper
        // fallback.
        return (WriteFunction) Optional2.ofNullSafeCast(attribute, Attributes.Impl.class).map(Attributes.Impl::getWriteFunction).get();
    }

    @Override
    public Collection<? extends Attribute<?, ?>> getSubAttributes(RequestContext rc, Attribute<?, ?> attribute) {
        // For a wrapper attribute this yields the wrapped attribute's sub-attributes when its own
        // builder set none.
        return (Collection) Optional2.ofNullSafeCast(attribute, Attributes.Impl.class).map(Attributes.Impl::getSubAttributes).get();
    }
}
