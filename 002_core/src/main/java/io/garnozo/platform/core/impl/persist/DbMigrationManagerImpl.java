/*
 * Default DbMigrationManager whose migrations come from a read-only list of repositories handed
 * over by an optional supplier.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.repository.MultiRepositoryResourceManager;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

@ResourceManagerBinding(service = "default", value = DbMigrationManager.class)
public class DbMigrationManagerImpl implements DbMigrationManager, MultiRepositoryResourceManager<DbMigration> {

  /**
   * Repository list held behind SupplyOnce and built by the lambda set up in the constructor.
   */
  private final SupplyOnce<Collection<ResourceRepository<DbMigration>>> repositories;

  public DbMigrationManagerImpl(){
    this(null);
  }

  protected DbMigrationManagerImpl(Supplier<Collection<ResourceRepository<DbMigration>>> supplier){
    // Copies whatever the supplier returns into a new ArrayList and wraps it unmodifiable; with
    // the public no-argument constructor the supplier is null, ofNullSafe skips the addAll, and
    // the list is empty.
    repositories = SupplyOnce.withSupplier(() -> (Collection) Optional2.ofNullSafe(new ArrayList<>())
      .accept(l -> Optional2.ofNullSafe(supplier).map(s -> l.addAll(s.get())))
      .map(Collections::unmodifiableList)
      .get());
  }

  @Override
  public Collection<ResourceRepository<DbMigration>> getRepositories(){
    return repositories.get();
  }
}
