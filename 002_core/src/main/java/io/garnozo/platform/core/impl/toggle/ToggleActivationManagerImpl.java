/*
 * Supplies the repositories that hold toggle activations, bound as the default
 * ToggleActivationManager. A deferred step builds the list: repositories from an optional supplier
 * come first, then one value repository made from every activation gathered in
 * ToggleActivations.ALL, and the result is wrapped unmodifiable.
 */
package io.garnozo.platform.core.impl.toggle;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.toggle.ToggleActivation;
import io.garnozo.platform.core.toggle.ToggleActivationManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = ToggleActivationManager.class)
public class ToggleActivationManagerImpl implements ToggleActivationManager, MultiRepositoryResourceManager<ToggleActivation> {

	/**
	 * Holds the list-building lambda inside SupplyOnce; getRepositories reads the list only
	 * through it.
	 */
	private final SupplyOnce<Collection<ResourceRepository<ToggleActivation>>> repositories;

	public ToggleActivationManagerImpl() {
		this(null);
	}

	protected ToggleActivationManagerImpl(Supplier<Collection<ResourceRepository<ToggleActivation>>> supplier) {
		// A null supplier, as passed by the no-arg constructor, adds nothing, so the list then
		// holds just the built-in value repository; otherwise supplied repositories precede it in
		// order.
		this.repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<ToggleActivation>>())
				.accept(l -> l.addAll(supplier != null ? supplier.get() : Collections.emptyList()))
				.accept(l -> l.add(ValueRepository.of(ToggleActivations.ALL.makeImmutableAndGet())))
				.map(Collections::unmodifiableList)
				.get());
	}

	@Override
	public Collection<ResourceRepository<ToggleActivation>> getRepositories() {
		return this.repositories.get();
	}
}
