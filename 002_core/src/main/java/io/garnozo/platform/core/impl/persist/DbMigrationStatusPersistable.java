/*
 * Versioned map persistable for migration status under the binding name db_migration_status, with
 * a unique index on the migration id; DbMigrationRun creates and stamps it.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.impl.persist.sql.SqlColumn;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.ListCollector;

import java.util.List;
import java.util.Map;

@PersistableBinding(name = DbMigrationStatusPersistable.BN, type = DbMigrationStatusPersistable.class)
public class DbMigrationStatusPersistable extends VersionedMapPersistable implements DbMigrationStatus {

  public static final String BN = "db_migration_status";

  /**
   * lastRunAt is an enum key for get and put, while dbMigrationId is a separate SqlColumn
   * registered in ALL_COLUMNS, which is all that getColumns returns.
   */
  private enum Columns implements Column {

    lastRunAt,
    ;

    private static final ListCollector<SqlColumn> ALL_COLUMNS = new ListCollector<>();

    private static final SqlColumn dbMigrationId = ALL_COLUMNS.add(new SqlColumn.Builder()
        .setKey("dbMigrationId")
        .setColumnName("db_migration_id")
        .setDataType("VARCHAR(255)")
        .build());
  }

  /**
   * The unique index on db_migration_id allows one status row per migration, which lets
   * getMigrationStatus use findOne.
   */
  private static final List<String> TABLE_DB_SCRIPTS = List.of(
      sqlUniqueIndex(BN, Columns.dbMigrationId));

  @Override
  protected List<String> getTableDbScripts(){
    return TABLE_DB_SCRIPTS;
  }

  public DbMigrationStatusPersistable(String id, int version, Map<String, Object> initialData){
    super(id,version,initialData);
  }

  /**
   * Sets only the migration id from the request; lastRunAt stays unset until ranNow.
   */
  DbMigrationStatusPersistable(DbMigrationRun.In in) {
    putResourceId(Columns.dbMigrationId, in.dbMigration);
  }

  @Override
  protected List<Column> getColumns(){
    return (List) Columns.ALL_COLUMNS.makeImmutableAndGet();
  }

  @Override
  public String getDbMigrationId(){
    return (String) get(Columns.dbMigrationId);
  }

  @Override
  public long lastRunAt(){
    return getLong(Columns.lastRunAt);
  }

  void ranNow(RequestContext rc) {
    // Millisecond time from CalendarService; any positive value marks a one-time migration as run.
    put(Columns.lastRunAt, CalendarService.get(rc).getSystemCurrentTimeMillis());
  }
}
