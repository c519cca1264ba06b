/*
 * Supplies the repositories that hold toggles, bound as the default ToggleManager. A deferred step
 * builds the list from an optional supplier's repositories followed by one value repository made
 * from every toggle in Toggles.ALL, then wraps it unmodifiable.
 */
package io.garnozo.platform.core.impl.toggle;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.toggle.Toggle;
import io.garnozo.platform.core.toggle.ToggleManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = ToggleManager.class)
public class ToggleManagerImpl implements ToggleManager, MultiRepositoryResourceManager<Toggle> {

	private final SupplyOnce<Collection<ResourceRepository<Toggle>>> repositories;

	public ToggleManagerImpl() {
		this(null);
	}

	protected ToggleManagerImpl(Supplier<Collection<ResourceRepository<Toggle>>> supplier) {
		// With a null supplier, as from the no-arg constructor, the list holds one element, the
		// built-in value repository; with a supplier returning two repositories it holds three,
		// the built-in one last.
		this.repositories = SupplyOnce.withSupplier(() -> Optional2.ofNullSafe(new ArrayList<ResourceRepository<Toggle>>())
				.accept(l -> l.addAll(supplier != null ? supplier.get() : Collections.emptyList()))
				.accept(l -> l.add(ValueRepository.of(Toggles.ALL.makeImmutableAndGet())))
				.map(Collections::unmodifiableList)
				.get());
	}

	@Override
	public Collection<ResourceRepository<Toggle>> getRepositories() {
		return this.repositories.get();
	}
}
