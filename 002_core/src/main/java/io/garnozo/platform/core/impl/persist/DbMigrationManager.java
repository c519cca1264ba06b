/*
 * Resource manager type for DbMigration, looked up per request through its binding, with
 * DbMigration's shared FIELDS as its field set.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface DbMigrationManager extends ResourceManager<DbMigration> {

  BindingType<DbMigrationManager> BINDING = BindingType.of(DbMigrationManager.class);

  /**
   * Resolves the implementation bound for rc through BINDING.
   */
  static DbMigrationManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  @Override
  default DbMigration.Fields<DbMigration> getFields(){return DbMigration.FIELDS;}
}
