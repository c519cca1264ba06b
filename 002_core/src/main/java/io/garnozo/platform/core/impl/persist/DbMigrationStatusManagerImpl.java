/*
 * Default DbMigrationStatusManager whose read-only repository list combines any supplied
 * repositories with the persistence-backed repository for DbMigrationStatusPersistable.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.persist.PersistenceRepository;
import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;
import io.garnozo.platform.core.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = DbMigrationStatusManager.class)
public class DbMigrationStatusManagerImpl implements DbMigrationStatusManager, MultiRepositoryResourceManager<DbMigrationStatus> {

  /**
   * Built through SupplyOnce from the constructor's supplier.
   */
  private final SupplyOnce<Collection<ResourceRepository<DbMigrationStatus>>> repositories;

  public DbMigrationStatusManagerImpl(){
    this(null);
  }

  protected DbMigrationStatusManagerImpl(Supplier<Collection<ResourceRepository<DbMigrationStatus>>> supplier) {
    // Supplied repositories are copied first and the persistence repository is appended last, then
    // the list is wrapped unmodifiable; with the public constructor the supplier is null, so the
    // persistence repository is the only entry. castOrNull yields null when
    // PersistenceRepository.of does not return a ResourceRepository.
    repositories = SupplyOnce.withSupplier(() -> (Collection) Optional2.ofNullSafe(new ArrayList<>())
        .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
        .accept(l -> l.add((ResourceRepository) Utils.castOrNull(PersistenceRepository.of(DbMigrationStatusPersistable.class), ResourceRepository.class)))
        .map(Collections::unmodifiableList)
        .get());
  }

  @Override
  public Collection<ResourceRepository<DbMigrationStatus>> getRepositories(){
    return repositories.get();
  }
}
