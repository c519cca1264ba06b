/*
 * Resource manager for migration status records, with a helper that finds the single status
 * belonging to a migration.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface DbMigrationStatusManager extends ResourceManager<DbMigrationStatus> {

  BindingType<DbMigrationStatusManager> BINDING = BindingType.of(DbMigrationStatusManager.class);

  static DbMigrationStatusManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  @Override
  default DbMigrationStatus.Fields<DbMigrationStatus> getFields(){return DbMigrationStatus.FIELDS;}

  /**
   * Returns null without querying when the migration or its id is null; otherwise findOne filters
   * on dbMigrationId equal to that id, which the unique index in DbMigrationStatusPersistable
   * limits to at most one record.
   */
  default DbMigrationStatus getMigrationStatus(RequestContext rc, DbMigration dbMigration){
    final String dbMigrationId = Resource.idOrNull(dbMigration);
    if (dbMigrationId == null){
      return null;
    }
    return findOne(rc, SimpleQueryFilter.equal(DbMigrationStatus.FIELDS.dbMigrationId(), dbMigrationId));
  }
}
