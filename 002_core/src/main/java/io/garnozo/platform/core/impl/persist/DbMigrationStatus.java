/*
 * Records when a migration last ran, keyed by the migration's id, and exposes that id as a query
 * field for lookups.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.Resource;

public interface DbMigrationStatus extends Resource {

  Fields.I FIELDS = new DbMigrationStatus.Fields.I();

  interface Fields<Q extends DbMigrationStatus> extends Resource.Fields<Q>{
    default QueryField<Q> dbMigrationId(){ return field(FIELDS.DB_MIGRATION_ID);}

    class I implements Fields<DbMigrationStatus>{
      private I() {}

      /**
       * Filterable by EQUAL or IN; the value function returns null for a null status instead of
       * throwing.
       */
      private final QueryField<DbMigrationStatus> DB_MIGRATION_ID = new QueryFieldBuilder<DbMigrationStatus>()
          .setName("dbMigrationId")
          .setQueryableClass(DbMigrationStatus.class)
          .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
          .setValueFunction((c, q) -> q!=null ? q.getDbMigrationId() : null)
          .build();
    }
  }

  String getDbMigrationId();
  /**
   * DbMigrationRunner reads zero or less as never run.
   */
  long lastRunAt();
}
