/*
 * Provides the default NavigationLinkManager by exposing navigation link repositories that are
 * assembled lazily from a supplier. With no arguments the repository list is empty, and subclasses
 * provide theirs through the protected constructor.
 */
package io.garnozo.platform.core.impl.navigation;

import io.garnozo.platform.core.navigation.NavigationLink;
import io.garnozo.platform.core.navigation.NavigationLinkManager;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = NavigationLinkManager.class)
public class NavigationLinkManagerImpl implements NavigationLinkManager, MultiRepositoryResourceManager<NavigationLink> {

   private final SupplyOnce<Collection<ResourceRepository<NavigationLink>>> repositories;

   public NavigationLinkManagerImpl() {
      this(Collections::emptyList);
   }

   protected NavigationLinkManagerImpl(Supplier<Collection<ResourceRepository<NavigationLink>>> supplier) {
      // Deferring through SupplyOnce delays calling the supplier until getRepositories is first
      // used. Its items are copied into a fresh list and wrapped unmodifiable, so neither callers
      // nor the original collection can change what is returned.
      repositories = SupplyOnce.withSupplier(() ->
      Optional2.ofNullSafe(new ArrayList<ResourceRepository<NavigationLink>>()).accept(l -> l.addAll(supplier.get())).map(Collections::unmodifiableList).get()
      );
   }

   @Override
   public Collection<ResourceRepository<NavigationLink>> getRepositories() {
      return repositories.get();
   }
}
