/*
 * Stores persistables over JDBC as a JSON DATA column plus any extra SQL columns a mapping
 * declares, and appends one history row per version to a parallel table. The first call that needs
 * data sources runs setup once for each tenant data source: the schema, each mapping's table and
 * history table, added columns and table scripts, then a db_node row whose generated key becomes
 * the node id, and a single liveness row. Reads turn the equality filters that map to a column
 * into a SQL WHERE, then apply the whole filter again in memory. save sends an object without an
 * id to create, which inserts version 1, and one with an id to update, which checks the stored
 * version and writes version plus one. Both write a history row on the same connection; writes
 * whose mapping needs it carry an update transaction id that is created once and then taken from
 * CacheService.
 */
package io.garnozo.platform.core.impl.persist.sql;

import io.garnozo.platform.core.application.ApplicationManager;
import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.environment.Tenant;
import io.garnozo.platform.core.environment.TenantManager;
import io.garnozo.platform.core.impl.persist.DbMigration;
import io.garnozo.platform.core.impl.persist.PersistableMapping;
import io.garnozo.platform.core.impl.persist.PersistableMappings;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.persist.PersistException;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.persist.UpdateAudit;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceService;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Transformer;
import io.garnozo.platform.core.util.Tuple2;
import io.garnozo.platform.core.util.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply only the JDBC driver class name, which is passed to the DataSources and to
 * every migration connection created here.
 */
public abstract class BaseSqlPersistenceService implements PersistenceService {

    private static final Logger LOGGER = Logger.getLogger(BaseSqlPersistenceService.class);

    /**
     * The IF NOT EXISTS in this and the table and column templates lets setup run again on every
     * start against a database that already has the objects.
     */
    private static final String CREATE_SCHEMA_QUERY = "CREATE SCHEMA IF NOT EXISTS %s";

    /**
     * One row per object: ID is the primary key from ResourceService, VERSION drives the
     * optimistic update check, DB_ID is the serial value read back as the generated key, and DATA
     * holds the JSON of all fields.
     */
    private static final String CREATE_TABLE_QUERY =
            "CREATE TABLE IF NOT EXISTS  %s ( " +
                    " DB_ID SERIAL UNIQUE NOT NULL, ID VARCHAR(64) PRIMARY KEY, VERSION INT NOT NULL, UPDATE_TRANSACTION_ID VARCHAR (128) , " +
                    "CREATED_AT TIMESTAMP NOT NULL DEFAULT NOW() , MODIFIED_AT TIMESTAMP , " +
                    "DATA TEXT );";
    /**
     * No key here: insert and update each append one row, so an object id appears once for each
     * version it had.
     */
    private static final String CREATE_HISTORY_TABLE_QUERY =
            "CREATE TABLE IF NOT EXISTS  %s (" +
                    " ID VARCHAR(64) NOT NULL , VERSION INT NOT NULL , UPDATE_TRANSACTION_ID VARCHAR (128) , " +
                    "DATA TEXT );";
    /**
     * Run once per extra mapping column after the table exists, so an existing table gains columns
     * added to the mapping later.
     */
    private static final String ADD_COLUMN_QUERY = "ALTER TABLE %s " +
            " ADD COLUMN IF NOT EXISTS %s %s";

    /**
     * Format args are the request id for the leading SQL comment, the table, then the mapping's
     * extra column names and their placeholders, pasted right after the fixed ones. VERSION is
     * always 1, and the three ? are bound as ID, DATA, UPDATE_TRANSACTION_ID at positions 1, 2, 3.
     */
    private static final String INSERT_QUERY_SQL = "/* %s */ " +
            " INSERT INTO %s ( " +
            " VERSION, ID, DATA, UPDATE_TRANSACTION_ID   %s)  " +
            " VALUES (1, ?, ?, ? %s)";

    /**
     * The four parameters are bound by insertToHistory in this order: id, version, JSON data,
     * transaction id.
     */
    private static final String INSERT_TO_HISTORY_SQL = "/* %s */ " +
            " INSERT INTO %s ( " +
            " ID, VERSION, DATA, UPDATE_TRANSACTION_ID" +
            ") VALUES (?, ?, ?, ?)";

    /**
     * Inserts the row only when none with that id exists, so after the first setup it affects 0
     * rows; with DB_LIVENESS_ID = 1 both %d become '1'.
     */
    private static final String INSERT_LIVENESS_SQL ="/* %s */ " +
            " INSERT INTO %s ( " +
            " ID, " +
            " VERSION" +
            ") SELECT '%d', 1 " +
            " WHERE NOT EXISTS (SELECT ID FROM %s WHERE ID = '%d')";

    /**
     * The WHERE on the old VERSION makes the update affect 0 rows when the stored version no
     * longer matches; the mapping's extra column assignments go after UPDATE_TRANSACTION_ID and
     * before the ID and VERSION parameters.
     */
    private static final String UPDATE_QUERY_SQL = "/* %s */ " +
            " UPDATE %s " +
            " SET  " +
            " MODIFIED_AT = NOW(), DATA = ?, VERSION = ?, UPDATE_TRANSACTION_ID = ?   %s " +
            " WHERE ID = ? AND VERSION = ?";

    /**
     * getAll reads the result by position 1, 2, 3 in this column order; the last %s is either
     * empty or a where clause.
     */
    private static final String SELECT_QUERY_SQL = "/* %s */ SELECT " +
            "  ID, VERSION, DATA FROM %s  %s";

    /**
     * Id of the single liveness row; isHealthy searches for it as the string "1".
     */
    private static final int DB_LIVENESS_ID = 1;

    /**
     * When true, fetchDataSources hands out the data sources without creating schemas, tables or
     * liveness rows and without registering a node, so node ids stay unset.
     */
    public static final AppConfig<Boolean> DATABASE_SETUP_DISABLED_PROP = AppConfig.getBoolean(true, "io.garnozo.platform.persistence.database.setup.disabled", false);

    /**
     * leftToRight turns a field map into the JSON stored in DATA; rightToLeft parses DATA back
     * into a map when rows are read.
     */
    private static final Transformer<Map<String, Object>, String> DATA_TRANSFORMER = new Transformer.FunctionTransformer<>(
            JsonUtils::toJsonString,
            BaseSqlPersistenceService::toDataMap);

    /**
     * The parse yields a raw Map, hence the unchecked cast to Map<String, Object>.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toDataMap(String data) {
        return JsonUtils.fromJsonString(data, Map.class);
    }

    /**
     * Read without the lock in dataSources(), and written only inside the synchronized
     * fetchDataSources after setup has run; volatile makes that write visible to other threads.
     */
    private volatile DataSources dataSources;

    /**
     * Guarded by the fetchDataSources lock; set at the start of setup and never cleared again.
     */
    private DataSources dataSourcesInSetup;

    private final String driverClassName;

    protected BaseSqlPersistenceService(String driverClassName) {
        LOGGER.info("Init SQLPersistenceService for driverClass: %s",
                driverClassName);
        this.driverClassName = driverClassName;
    }

    /**
     * Skips the lock once setup has published the field; until then callers go through the
     * synchronized method.
     */
    private DataSources dataSources() {
        return dataSources == null ? fetchDataSources() : dataSources;
    }

    /**
     * The field is assigned only after the tenant setup finishes; until then only the calls that
     * the setup makes on this thread get the data sources in setup. A PersistException from one
     * tenant ends the loop, and later calls get those data sources without retrying setup.
     */
    private synchronized DataSources fetchDataSources() {
        if (dataSources != null) {
            return dataSources;
        }
        // Java monitors are reentrant, so a nested call from the setup thread gets here, while
        // other threads wait on the lock until setup ends.
        if (dataSourcesInSetup != null) {
            return dataSourcesInSetup;
        }
        dataSourcesInSetup = new DataSources(driverClassName);
        if (DATABASE_SETUP_DISABLED_PROP.get()) {
            LOGGER.info("Database setup is disabled with property: %s = %s",
                    DATABASE_SETUP_DISABLED_PROP.getKey(),
                    DATABASE_SETUP_DISABLED_PROP.get());
            return dataSources = dataSourcesInSetup;
        }
        // The app name only goes into each tenant's readiness key below.
        final String appName = RynsConfiguration.get().getAppName();
        dataSourcesInSetup.getTenantDataSources().forEach((ds) -> {
            // The tenant is looked up with the SimpleRequestContext.NC context, and the statements
            // that follow run under a context bound to that tenant's name.
            Tenant tenant = TenantManager.get(SimpleRequestContext.NC).getResource(SimpleRequestContext.NC, ds.tenant);
            RequestContext rc = SimpleRequestContext.withTenant(tenant.getName());
            // For appName "billing" and tenant "t1" the key is
            // "io.garnozo.platform.init.billing.is.tenant.t1.ready". A tenant is set up unless this
            // is false.
            String tenantEnabledPropKey = String.format("io.garnozo.platform.init.%s.is.tenant.%s.ready", appName, ds.tenant);
            boolean isTenantEnabled = AppConfig.getBoolean(tenantEnabledPropKey, true).get();
            if (isTenantEnabled) {
                // The schema is created before the tables, and registerDbLiveness closes con
                // through its own try-with-resources, so it stays the last step on this
                // connection.
                try (ConLog con = getMigrationsConnection(rc, ds)) {
                    createSchema(tenant, con);
                    PersistableMappings.getAllMappings().forEach((m) -> createPersistenceTables(rc, m, tenant, con));
                    registerDbNode(rc, ds, tenant, con);
                    registerDbLiveness(rc, con);
                }
            } else {
                LOGGER.info("Tenant: %s is not enabled for service: %s", ds.tenant, appName);
            }
        });

        return dataSources = dataSourcesInSetup;
    }

    /**
     * Tenants with no database name get no CREATE SCHEMA; the name is formatted into the SQL text,
     * not bound as a parameter, and a failure becomes a PersistException that ends the setup loop.
     */
    static void createSchema(Tenant tenant, ConLog con) {
        // if databaseName is null or empty than no schema is needed..
        if (!Utils.isNullOrEmpty(tenant.getDatabaseName())) {
            final String createSchemaQuery = String.format(CREATE_SCHEMA_QUERY, tenant.getDatabaseName());
            try {
                PreparedStatement createSchemaStmt = con.getConnection().prepareStatement(createSchemaQuery);
                int update = createSchemaStmt.executeUpdate();
                LOGGER.info("DB Schema Created for tenant: %s, sqlUpdateReturn: %s", tenant, update);
            } catch (SQLException e) {
                throw new PersistException(e, "Unable to create Schema for Tenant: %s, databaseName: %s", tenant, tenant.getDatabaseName());
            }
        }
    }

    /**
     * Synchronized on the service, and a data source that already has a node id keeps it.
     * Otherwise it inserts a db_node row keyed by the node key and stores that row's generated key
     * as the node id, which insert later passes to ResourceService.nextId.
     */
    synchronized void registerDbNode(RequestContext rc, DataSource ds, Tenant tenant, ConLog con) {
        if (!Strings.isNullOrEmpty(ds.nodeId())){
            LOGGER.error("Node already registered for tenant: %s with id: %s", ds.tenant, ds.nodeId());
            return;
        }
        // Stays 0 when no row is inserted or no key comes back, and 0 is then stored as the node
        // id.
        int id = 0;
        ResultSet rs = null;
        try {
            // Empty placeholders leave only the fixed VERSION, ID, DATA and UPDATE_TRANSACTION_ID
            // columns.
            String query = String.format(INSERT_QUERY_SQL, requestIdOrNull(rc), "db_node", "", "");
            LOGGER.trace(rc, " query: %s", query);
            PreparedStatement stmt = con.getConnection().prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            // A missing configuration gives empty strings in the stored data rather than failing.
            Optional2<RynsConfiguration> appConfigProvider = Optional2.ofNullSafe(RynsConfiguration.get());
            // Store some Data..
            String serializedData = JsonUtils.toJsonString(Map.of(
                    "hostname", appConfigProvider.map(RynsConfiguration::getHostName).orElse(""),
                    "environment", appConfigProvider.map(RynsConfiguration::getEnvironmentName).orElse(""),
                    "appId", Utils.applyOr(ApplicationManager.currentApplication(rc), Resource::getId, ""),
                    "appName", appConfigProvider.map(RynsConfiguration::getAppName).orElse(""),
                    "appVersion", appConfigProvider.map(RynsConfiguration::getAppVersion).orElse("")
            ));
            // ID is the node key, DATA the JSON above, and no transaction id is stored for a node
            // row.
            stmt.setString(1, RynsConfiguration.get().getNodeKey());
            stmt.setString(2, serializedData);
            stmt.setString(3, null);

            int affectedRows = con.executeUpdate(stmt);
            if (affectedRows > 0) {
                // With RETURN_GENERATED_KEYS the first key column is read as an int and becomes
                // the node id.
                rs = stmt.getGeneratedKeys();
                if (rs.next()) {
                    id = rs.getInt(1);
                }
            }
        } catch (SQLException | RuntimeException e) {
            throw new PersistException(e, "Unable to register db node for tenant: %s", tenant);
        } finally {
            Utils.close(rc, rs);
        }
        // The node id is set only when no exception was thrown above.
        ds.setNodeId(id);
    }

    /**
     * Closes the passed connection when done, and an SQLException becomes a PersistException that
     * ends the setup loop.
     */
    synchronized void registerDbLiveness(RequestContext rc, ConLog con) {
        PreparedStatement stmt = null;
        try (ConLog cl = con) {
            final String livenessTbl = "db_liveness";
            final String query = String.format(INSERT_LIVENESS_SQL,
                    requestIdOrNull(rc),
                    livenessTbl,
                    DB_LIVENESS_ID,
                    livenessTbl,
                    DB_LIVENESS_ID);
            LOGGER.trace(rc, "insert db liveness query: %s", query);
            stmt = cl.getConnection().prepareStatement(query);
            int affectedRows = cl.executeUpdate(stmt);
            if (affectedRows > 0) {
                LOGGER.trace(rc, "inserted a record in liveness table");
            }
        } catch (SQLException e) {
            throw new PersistException(e, "Unable to insert a record in the db liveness node");
        } finally {
            Utils.close(rc, stmt);
        }
    }

    /**
     * Creates the main table and then the history table for one mapping, then adds its extra
     * columns and runs its table scripts. Any exception from these steps is logged along with both
     * DDL strings and rethrown as PersistException, which stops the setup loop.
     */
    static void createPersistenceTables(RequestContext rc, PersistableMapping m, Tenant tenant, ConLog con) {
        String tableName = m.getTableName(rc);
        String historyTableName = m.getHistoryTableName(rc);
        String createTableQuery = String.format(CREATE_TABLE_QUERY, tableName);
        String createHistoryTableQuery = String.format(CREATE_HISTORY_TABLE_QUERY, historyTableName);
        try {
            PreparedStatement tableStmt = con.getConnection().prepareStatement(createTableQuery);
            PreparedStatement historyTableStmt = con.getConnection().prepareStatement(createHistoryTableQuery);
            int update = tableStmt.executeUpdate();
            int historyUpdate = historyTableStmt.executeUpdate();
            LOGGER.info("Created Table: %s  for mapping: %s (%s) queryUpdate: %s", tableName, m.getName(), m.getResourceTypeId(), update);
            LOGGER.info("Created History Table: %s for mapping: %s (%s) queryUpdate: %s", historyTableName, m.getName(), m.getResourceTypeId(), historyUpdate);
            addColumns(rc, m, tenant, con);
            applyTableDbScripts(rc, m, con);
        } catch (Exception e) {
            LOGGER.error(rc, "Create Table Query %s", createTableQuery);
            LOGGER.error(rc, "Create History Table Query %s", createHistoryTableQuery);
            throw new PersistException(e, "Unable to create table: %s and historyTable: %s for tenant: %s", tableName, historyTableName, tenant);
        }
    }

    /**
     * Issues one ALTER per mapping column, in the mapping's column order; the first failing
     * statement is logged and rethrown, and the rest are skipped.
     */
    private static void addColumns(RequestContext rc, PersistableMapping m, Tenant tenant, ConLog conLog) throws SQLException {
        String tableName = m.getTableName(rc);
        for (SqlColumn column : m.getSqlColumns()) {
            final String addColumnSql = String.format(ADD_COLUMN_QUERY, tableName, column.getColumnName(), column.getDataType());
            try {
                PreparedStatement addColumnStmt = conLog.getConnection().prepareStatement(addColumnSql);
                int update = addColumnStmt.executeUpdate();
                LOGGER.info(rc, "Added Column: %s (%s) to Table: %s queryUpdate: %s", column.getColumnName(), column.getDataType(), tableName, update);
            } catch (SQLException e) {
                LOGGER.error(rc, "Unable to add db column. query: %s", addColumnSql);
                throw e;
            }
        }
    }

    /**
     * Scripts run through executeUpdate in list order; a null or empty list does nothing, and the
     * first failure is logged and rethrown.
     */
    private static void applyTableDbScripts(RequestContext rc, PersistableMapping m, ConLog conLog) throws SQLException {
        String tableName = m.getTableName(rc);
        List<String> dbScripts = m.getTableDbScripts();
        if (!Utils.isNullOrEmpty(dbScripts)) {
            for (String dbScript : dbScripts) {
                try {
                    LOGGER.trace(rc, "Running db script: %s", dbScript);
                    PreparedStatement scriptStmt = conLog.getConnection().prepareStatement(dbScript);
                    int update = scriptStmt.executeUpdate();
                    LOGGER.info(rc, "Applied DB Script for Table: %s queryUpdate: %s", tableName, update);
                } catch (SQLException e) {
                    LOGGER.error(rc, "Unable to apply dbScript for Table: %s query: %s ", tableName, dbScript);
                    throw e;
                }
            }
        }
    }

    private static String requestIdOrNull(RequestContext rc) {
        return Optional2.ofNullSafe(rc).map(RequestContext::getRequestId).get();
    }

    /**
     * The data source is picked for the request through DataSources, so the first call also runs
     * setup.
     */
    protected ConLog getConnection(RequestContext rc, boolean isUpdating) {
        DataSource dataSource = dataSources().getDataSource(rc);
        return new ConLog(rc, isUpdating, dataSource);
    }

    /**
     * Takes an explicit data source, so setup can get a connection before the dataSources field is
     * assigned.
     */
    ConLog getMigrationsConnection(RequestContext rc, DataSource dataSource) {
        return new ConLog(rc, dataSource, driverClassName);
    }

    /**
     * True only when the liveness row can be read back; a database that can't be reached is not
     * healthy.
     */
    @Override
    public boolean isHealthy(RequestContext rc) {
        // check if its able to query a record; INSERT_LIVENESS_SQL stores the bare id, not a resource id
        QueryFilter livenessRowFilter = SimpleQueryFilter.equal(Resource.FIELDS.id(), String.valueOf(DB_LIVENESS_ID));
        try {
            Collection<?> queryResult = getAll(rc, DBLivenessPersistable.class, livenessRowFilter);
            return !Utils.isNullOrEmpty(queryResult);
        } catch (RuntimeException e) {
            // Any RuntimeException counts as unhealthy, including a PersistException from setup
            // triggered by the first dataSources() call, and it is only logged.
            LOGGER.warn(e);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <P extends Persistable>
    Collection<P> getAll(RequestContext rc, Class<P> persistableCls, QueryFilter<P> queryFilter) {
        // A class with no mapping gives an empty list and never touches the database.
        PersistableMapping mapping = PersistableMappings.getMapping(persistableCls);
        final ArrayList<P> all = new ArrayList<>();
        if (mapping != null) {
            ResultSet rs = null;
            try (ConLog con = getConnection(rc, false)) {
                rs = executeSelectQuery(rc, con, mapping, queryFilter);
                while (rs.next()) {
                    con.incrementRowsRead();
                    String id = rs.getString(1);
                    int v = rs.getInt(2);
                    String data = rs.getString(3);
                    Map<String, Object> dataMap = getDataTransformer(rc).rightToLeft(data);
                    P newPersistable = (P) newVMap(mapping, id, v, dataMap);
                    // The SQL WHERE covers only the equality filters on mapped columns, so rows
                    // can come back that the full filter rejects; they are dropped here and
                    // counted as skipped.
                    if (queryFilter != null && !queryFilter.matches(rc, newPersistable)) {
                        con.incrementRowsSkipped();
                    } else {
                        all.add(newPersistable);
                    }

                }
            } catch (SQLException e) {
                throw new PersistException(e);
            } finally {
                Utils.close(rs);
            }
        }
        return all;
    }

    private <P extends Persistable> ResultSet executeSelectQuery(RequestContext rc, ConLog con, PersistableMapping mapping, QueryFilter<P> filter) throws SQLException {
        final StringBuilder whereBuilder = new StringBuilder();
        final List<Object> params;
        final String where;
        if (filter != null) {
            params = new ArrayList<>();
            // An empty builder after this means no part could be turned into SQL, and the query
            // then reads the whole table.
            buildWhereClause(mapping, filter, whereBuilder, params);
            where = Strings.isNullOrEmpty(whereBuilder.toString()) ? "" : " where " + whereBuilder;
        } else {
            params = Collections.emptyList();
            where = "";
        }

        final String query = String.format(SELECT_QUERY_SQL, requestIdOrNull(rc), mapping.getTableName(rc), where);
        LOGGER.trace(rc, "Read Query: %s", query);
        PreparedStatement stmt = con.getConnection().prepareStatement(query);

        // Parameters are 1-based and are bound in the order buildWhereClause appended its ? marks.
        AtomicInteger index = new AtomicInteger(0);
        // params are the sql query column values.
        for (Object param : params) {
            stmt.setObject(index.incrementAndGet(), param);
        }
        return con.executeRead(stmt);
    }

    /**
     * Appends SQL and parameters only for parts it can translate, and a part it can't translate
     * adds nothing, which just means getAll reads more rows before its in-memory match. For
     * ALL_FILTER over "id = a" and "name = b", both mapped, it appends "(c1 = ?  AND c2 = ? )"
     * with params [a, b].
     */
    @SuppressWarnings("unchecked")
    static <P extends Persistable> void buildWhereClause(PersistableMapping mapping, QueryFilter<P> filter,
                                                         StringBuilder whereBuilder,
                                                         List<Object> params) {
        if (filter == null) {
            return;
        }
        // A multi filter holds its sub-filters as a list in the filter value and combines them
        // with its op.
        if (Resource.FIELDS.multi().equals(filter.getLeftField())) {
            final List<QueryFilter<P>> subFilters = Utils.castOrNull(filter.getFilterValue(), List.class);
            StringBuilder multiFilterWhere = new StringBuilder("(");
            List<Object> multiFilterParams = new ArrayList<>();
            boolean needOp = false;
            // A null or empty sub-filter list adds nothing.
            if (!Utils.isNullOrEmpty(subFilters)) {
                for (QueryFilter<P> subFilter : subFilters) {
                    // the operator is only needed between sub filters
                    if (needOp) {
                        // The op is checked only from the second sub-filter on, so a multi filter
                        // with one sub-filter is emitted whatever its op.
                        if (FilterOps.ALL_FILTER.equals(filter.getFilterOp())) {
                            multiFilterWhere.append(" AND ");
                        } else if (FilterOps.ANY_FILTER.equals(filter.getFilterOp())) {
                            multiFilterWhere.append(" OR ");
                        } else {
                            LOGGER.warn("Unsupported filterOp: %s for multi filter generation", filter.getFilterOp());
                            return; // leaves the query unchanged
                        }
                    } else {
                        needOp = true;
                    }

                    StringBuilder where = new StringBuilder();
                    List<Object> subParams = new ArrayList<>();
                    buildWhereClause(mapping, subFilter, where, subParams);
                    // No params means the sub-filter wasn't translated; the whole multi filter is
                    // then dropped, since nothing has been added to whereBuilder or params yet.
                    if (subParams.isEmpty()) {
                        // if suppose one filter is not supported leave the query unchanged.
                        return;
                    }
                    multiFilterWhere.append(where);
                    multiFilterParams.addAll(subParams);
                }
            }
            // Parentheses keep an OR group from binding with terms around it when this is nested
            // in another multi filter.
            if (!multiFilterParams.isEmpty()) {
                // a Complete filter
                multiFilterWhere.append(")");
                whereBuilder.append(multiFilterWhere);
                params.addAll(multiFilterParams);
            } // else implicitly the query/where will remain unchanged/unfiltered
        } else {
            // normal field/key/column filter
            SqlColumn sqlColumn = getSqlColumnName(mapping, filter.getLeftField());
            String columnName = Utils.applyOrNull(sqlColumn, SqlColumn::getColumnName);
            String opName = getSqlOpName(filter.getFilterOp());
            if (!Strings.isAnyNullOrEmpty(columnName, opName)) {
                // The column converts the filter value to the type it binds into SQL.
                Object value = sqlColumn.transformValue(filter.getFilterValue());
                whereBuilder.append(columnName).append(" ").append(opName).append(" ? ");
                params.add(value);
            }
        }
    }

    /**
     * The id field always maps to SqlColumn.ID; any other field maps to the mapping column whose
     * key equals the field name, or to null when none does, so filters on it are applied only in
     * memory.
     */
    private static <P extends Persistable> SqlColumn getSqlColumnName(PersistableMapping mapping, QueryField<P> queryField) {
        if (Resource.FIELDS.id().equals(queryField)) {
            return SqlColumn.ID;
        }
        SqlColumn sqlColumn = mapping.getSqlColumns().stream()
                .filter(col -> col.getKey().equals(queryField.getName()))
                .findAny().orElse(null);
        // could be Derived Field.. Should the filtering be done at application level then ?
        return sqlColumn;
    }

    /**
     * Only EQUAL becomes SQL ("="); every other op gives null and is left to the in-memory match.
     */
    private static <P extends Persistable> String getSqlOpName(FilterOp filterOp) {
        if (FilterOps.EQUAL.equals(filterOp)) {
            return "=";
        }
        return null;
    }

    /**
     * Ignores rc and returns the shared JSON transformer for every request.
     */
    private Transformer<Map<String, Object>, String> getDataTransformer(RequestContext rc) {
        return DATA_TRANSFORMER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <P extends Persistable> P save(RequestContext rc, P persistable) {
        // Anything that isn't a VersionedMapPersistable, including null, yields null and nothing
        // is written.
        VersionedMapPersistable vMap = Utils.castOrNull(persistable, VersionedMapPersistable.class);
        if (vMap == null) {
            return null;
        }
        // An empty id means the object was never stored, so it is inserted; otherwise the stored
        // row is updated.
        if (Utils.isNullOrEmpty(vMap.getId())) {
            return (P) create(rc, vMap);
        } else {
            return (P) update(rc, vMap);
        }

    }

    @SuppressWarnings("unchecked")
    protected <P extends VersionedMapPersistable>
    P create(RequestContext rc, P vMap) {
        // The result is built from the same map that was written, with version 1 to match the
        // fixed VERSION in the insert.
        Map<String, Object> dataMap = VersionedMapPersistable.getAllData(vMap);
        PersistableMapping mapping = PersistableMappings.getMapping(vMap.getClass());
        String id = insert(rc, mapping, dataMap).getA();
        if (!Strings.isNullOrEmpty(id)) {
            return (P) newVMap(mapping, id, 1, dataMap);
        }
        throw new PersistException("Unable to create db object for mapping: %s", mapping.getName());
    }

    /**
     * The update audit is held in the cache under this one key, so it is created once and then
     * reused.
     */
    private static final CacheKey<UpdateAuditPersistable> UPDATE_TRANSACTION_CACHE_KEY = CacheKey.withName( "Ryns.iam.persist.sql.UpdateAudit");

    @Override
    public UpdateAudit getOrCreateUpdateTransaction(RequestContext rc) {
        return CacheService.get(rc).getOrAdd(rc, UPDATE_TRANSACTION_CACHE_KEY, () ->
                createUpdateTransaction(rc));
    }

    @Override
    public String getPersistenceNodeId(RequestContext rc) {
        // Calling this can trigger setup; the id is the one registerDbNode set, and it stays unset
        // when setup is disabled.
        DataSource dataSource = dataSources().getDataSource(rc);
        return dataSource.nodeId();
    }

    @SuppressWarnings("resource")
    @Override
    public int runDbMigration(RequestContext rc, DbMigration dbMigration) {
        String script = dbMigration.getScript();
        try (ConLog cl = getConnection(rc, true)) {
            LOGGER.info(rc, "Execute migration script with id: %s", dbMigration.getId());
            PreparedStatement stmt = cl.getConnection().prepareStatement(script);
            return cl.executeUpdate(stmt);
        } catch (SQLException e) {
            throw new PersistException(e);
        }
    }

    /**
     * Returns whatever save returns for the new audit, which is null if save does not store it.
     */
    private UpdateAuditPersistable createUpdateTransaction(RequestContext rc) {
        UpdateAuditPersistable transaction = new UpdateAuditPersistable(rc);
        return save(rc, transaction);
    }

    // Returns:  id, dbId ( auto-increment database id)
    @SuppressWarnings("resource")
    private Tuple2<String, Integer> insert(
            RequestContext rc,
            PersistableMapping mapping,
            Map<String, Object> dataMap) {
        // Returns the new object id and the generated DB_ID, and writes the main row and its
        // version-1 history row on one connection.
        ResultSet rs = null;
        String tableName = mapping.getTableName(rc);
        try (ConLog cl = getConnection(rc, true)) {
            Tuple2<String, String> placeHolders = mapping.getInsertQueryPlaceHolders();
            final String query = String.format(INSERT_QUERY_SQL, requestIdOrNull(rc), tableName, placeHolders.getA(), placeHolders.getB());
            LOGGER.trace(rc, "insert Query: %s", query);
            PreparedStatement stmt = cl.getConnection().prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            String serializedData = getDataTransformer(rc).leftToRight(dataMap);

            // prepare values
            String id = ResourceService.get(rc).nextId(rc, mapping.getResourceType(), cl.getDataSource().nodeId());
            int dbId = 0;

            stmt.setString(1, id);
            stmt.setString(2, serializedData);
            stmt.setString(3, getTransactionId(rc, mapping));
            // Positions 1 to 3 are fixed, so the mapping's extra columns start at 4.
            setStatementParams(3, stmt, mapping, dataMap);

            int affectedRows = cl.executeUpdate(stmt);
            // This PersistException is not an SQLException, so it skips the catch below and leaves
            // with only the finally block run.
            if (affectedRows <= 0) {
                throw new PersistException("Unable to do db insert for mapping: %s, tableName: %s, id: %s",
                        mapping.getName(), tableName, id);
            }
            rs = stmt.getGeneratedKeys();
            if (rs.next()) {
                dbId = rs.getInt(1);
            }
            // The history row stores the same JSON text as the main row, with version 1.
            insertToHistory(rc, cl, mapping, id, 1, serializedData);
            return new Tuple2<>(id, dbId);
        } catch (SQLException e) {

            // The full stack trace goes to the error log before the exception is wrapped.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            LOGGER.error(rc, "ex: %s, trace: %s", e.getClass().getSimpleName(), sw.toString());
            throw new PersistException(e, "Failed insert to table: %s", tableName);
        } finally {
            Utils.close(rc, rs);
        }
    }

    /**
     * index is the last position already used; for index 3 and two mapping columns it binds 4 and
     * 5 and returns 5. Binding is by position, so the mapping's column order has to match the
     * order of the placeholders it put into the query.
     */
    private static int setStatementParams(int index, PreparedStatement stmt, PersistableMapping mapping, Map<String, Object> dataMap) throws SQLException {
        // set all the other columns for insertion
        int colIndex = index;
        for (SqlColumn column : mapping.getSqlColumns()) {
            Object value = column.transformValue(dataMap.get(column.getKey()));
            colIndex++;
            stmt.setObject(colIndex, value);
        }
        return colIndex;
    }

    /**
     * Null when there is no mapping or the mapping needs no transaction id, so the audit is
     * created only on the first write that needs one.
     */
    private String getTransactionId(RequestContext rc, PersistableMapping mapping) {
        // lazy initialize the transaction...
        if (mapping != null && mapping.needTransactionId()) {
            return Resource.idOrNull(getOrCreateUpdateTransaction(rc));
        }
        return null;
    }

    /**
     * Looks up the transaction id again through getTransactionId; with the cached audit this gives
     * the id used for the main row.
     */
    private int insertToHistory(RequestContext rc, ConLog con, PersistableMapping mapping, String id, int version, String data) throws SQLException {
        PreparedStatement stmt = con.getConnection().prepareStatement(String.format(INSERT_TO_HISTORY_SQL, requestIdOrNull(rc), mapping.getHistoryTableName(rc)));
        stmt.setString(1, id);
        stmt.setInt(2, version);
        stmt.setString(3, data);
        stmt.setString(4, getTransactionId(rc, mapping));
        return con.executeUpdate(stmt);
    }

    @SuppressWarnings("unchecked")
    protected <P extends VersionedMapPersistable>
    P update(RequestContext rc, P vMap) {
        // With nothing modified it returns the same instance without touching the database, and
        // the version is unchanged.
        if (Utils.isNullOrEmpty(VersionedMapPersistable.getModifiedData(vMap))) {
            // no op so don't update
            return vMap;
        }
        Map<String, Object> dataMap = VersionedMapPersistable.getAllData(vMap);
        String data = getDataTransformer(rc).leftToRight(dataMap);
        PersistableMapping mapping = PersistableMappings.getMapping(vMap.getClass());
        if (mapping != null) {
            PreparedStatement stmt = null;
            try (ConLog cl = getConnection(rc, true)) {
                String id = vMap.getId();
                int v = vMap.getVersion();
                // With a stored version of 3 the WHERE requires VERSION = 3 and the row becomes 4;
                // a stale copy matches no row.
                int newV = v + 1;
                final String query = String.format(UPDATE_QUERY_SQL, requestIdOrNull(rc), mapping.getTableName(rc), mapping.getUpdateQueryPlaceHolders());
                LOGGER.trace(rc, "Update Query: %s", query);
                stmt = cl.getConnection().prepareStatement(query);
                stmt.setString(1, data);
                stmt.setInt(2, newV);
                stmt.setString(3, getTransactionId(rc, mapping));
                // set all the other columns for insertion
                int index = setStatementParams(3, stmt, mapping, dataMap);
                stmt.setString(index + 1, id);
                stmt.setInt(index + 2, v);
                int affectedRows = cl.executeUpdate(stmt);
                // Zero rows means the id is missing or the version has moved on; then no history
                // row is written and null is returned.
                if (affectedRows > 0) {
                    insertToHistory(rc, cl, mapping, id, newV, data);
                    return (P) newVMap(mapping, vMap.getId(), newV, dataMap);
                }
            } catch (SQLException e) {
                throw new PersistException(e);
            } finally {
                Utils.close(rc, stmt);
            }
        }
        // Also reached when the class has no mapping.
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <P extends VersionedMapPersistable>
    P newVMap(PersistableMapping mapping,
              String id, int version,
              Map<String, Object> data) {
        // The mapping builds the concrete persistable from id, version and data.
        return (P) mapping.newVMapPersistable(id, version, data);
    }

    @Override
    public Persistable createNewResource(
            RequestContext rc,
            ResourceType resourceType,
            ResourceExternal resourceExternal) {
        // Nothing is written here; the new object has no id and version 0, so a later save sends
        // it to create.
        PersistableMapping mapping = PersistableMappings.getMapping(resourceType);
        VersionedMapPersistable vMapPersistable = mapping.newVMapPersistable(null, 0, null);
        // Returns null when updateResource rejects the external data.
        return updateResource(rc, vMapPersistable, resourceExternal);
    }

    @Override
    public Persistable updateResource(
            RequestContext rc,
            Persistable persistable,
            ResourceExternal resourceExternal) {
        // Returns the same instance when the external data was applied, and null when it wasn't
        // applied or the object is not a VersionedMapPersistable.
        if (persistable instanceof VersionedMapPersistable that) {
            if (VersionedMapPersistable.update(that, resourceExternal)) {
                return that;
            }
        }
        return null;
    }
}
