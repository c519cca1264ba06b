/*
 * Builds the SQL data sources for the current environment once, at construction. For each database
 * server it makes one Hikari pool and registers a DataSource for every tenant on that server, all
 * sharing that pool, in a map keyed by tenant id. Requests then find their data source through
 * their tenant's id. An environment without servers fails the constructor, and so does a tenant id
 * registered twice. A separate factory builds pools for the migrations user against the same
 * configured URL.
 */
package io.garnozo.platform.core.impl.persist.sql;

import com.zaxxer.hikari.HikariDataSource;

import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.config.ConfigurationService;
import io.garnozo.platform.core.environment.DatabaseServer;
import io.garnozo.platform.core.environment.DatabaseServerManager;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.environment.EnvironmentManager;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class DataSources {
    /**
     * Read once when the class loads. The default of 120000 is in milliseconds, the unit of
     * Hikari's keepalive time, so it means two minutes.
     */
    private static final long HIKARICP_KEEP_ALIVE_TIME = AppConfig.getLong(true,
            "io.garnozo.platform.init.persist.hikari.keepAliveTime", 120_000L).get();
    /**
     * Written only in the constructor and only read afterwards.
     */
    private final Map<String, DataSource> tenantDataSourceMap;
    private final String driverClassName;


    DataSources(String driverClassName) {
        tenantDataSourceMap = new HashMap<>();
        this.driverClassName = driverClassName;
        // No request exists during setup, so the no-request context is used for all environment
        // and config lookups.
        RequestContext rc = SimpleRequestContext.NC;
        EnvironmentManager envManager = EnvironmentManager.get(rc);
        Environment environment = envManager.getCurrentEnvironment(rc);
        Collection<DatabaseServer> databaseServers = envManager.getDatabaseServers(rc, environment);
        if (Utils.isNullOrEmpty(databaseServers)) {
            throw new RynsException("No Database Servers found for Environment: %s", environment);
        }
        databaseServers.forEach(dbServer -> {
            // One pool per server, made before its tenants are listed, so every tenant of that
            // server gets the same pool object.
            HikariDataSource hikariDataSource = createHikariDataSource(rc, this.driverClassName, dbServer);
            DatabaseServerManager.get(rc).getAllTenants(rc, dbServer).forEach(tenant -> {
                // put returns the entry it replaced, so a non-null result means the tenant id was
                // already registered. For example, a tenant listed on servers A and B stops
                // startup with both JDBC URLs in the message.
                DataSource existing = tenantDataSourceMap.put(tenant.getId(),
                        new DataSource(tenant.getId(), dbServer, hikariDataSource));
                if (existing != null) {
                    throw new RynsException("Two different data sources: (%s and %s) found for tenant: %s  ",
                            existing.hikariDataSource.getJdbcUrl(), hikariDataSource.getJdbcUrl(), tenant.getName());
                }
            });
        });
    }

    private static HikariDataSource createHikariDataSource(RequestContext rc, String driverClassName,
                                                           DatabaseServer databaseServer) {
        String poolName = String.format("%s-db-pool", databaseServer.getId());
        // A Hikari data source made with the no-argument constructor starts its pool lazily, on
        // the first getConnection, not here.
        HikariDataSource hikariDataSource = new HikariDataSource();
        // The read-write user, password and URL come from per-server config, and each falls back
        // to its default when unset.
        hikariDataSource.setUsername(getDbConfig(rc, databaseServer, "db.user.name.readwrite", "ryns_pg_u"));
        hikariDataSource.setPassword(getDbConfig(rc, databaseServer, "db.user.password.readwrite", "DB_PASSWORD_PLACEHOLDER"));
        hikariDataSource.setJdbcUrl(getDbConfig(rc, databaseServer, "db.jdbc.url", "jdbc:postgresql://localhost:5432/ryns_db"));
        hikariDataSource.setPoolName(poolName);
        hikariDataSource.setDriverClassName(driverClassName);
        hikariDataSource.setKeepaliveTime(HIKARICP_KEEP_ALIVE_TIME);
        return hikariDataSource;
    }

    static HikariDataSource createMigrationsHikariDataSource(RequestContext rc, String driverClassName,
                                                           DatabaseServer databaseServer) {
        // Differs from the shared pool only in the migrations user and password and in the pool
        // name. The JDBC URL key is the same, so both pools reach the same database.
        String poolName = String.format("%s-migrations-db-pool", databaseServer.getId());
        HikariDataSource hikariDataSource = new HikariDataSource();
        hikariDataSource.setUsername(getDbConfig(rc, databaseServer, "db.user.name.migrations", "ryns_pg_u"));
        hikariDataSource.setPassword(getDbConfig(rc, databaseServer, "db.user.password.migrations",
                "DB_PASSWORD_PLACEHOLDER"));
        hikariDataSource.setJdbcUrl(getDbConfig(rc, databaseServer, "db.jdbc.url",
                "jdbc:postgresql://localhost:5432/ryns_db"));
        hikariDataSource.setPoolName(poolName);
        hikariDataSource.setDriverClassName(driverClassName);
        hikariDataSource.setKeepaliveTime(HIKARICP_KEEP_ALIVE_TIME);
        return hikariDataSource;
    }

    private static String getDbConfig(RequestContext rc, DatabaseServer dbServer, String key, String defaultValue) {
        // Config is resolved against the given server, so each server can carry its own values.
        return ConfigurationService.get(rc).getString(rc, dbServer, key, defaultValue).getValue();
    }

    DataSource getDataSource(RequestContext rc) {
        // The request's tenant id selects the entry; a tenant with no entry gives null.
        String tenantId = Optional2.ofNullSafe(rc).map(c -> c.getTenant().getId()).get();
        return tenantDataSourceMap.get(tenantId);
    }
    /**
     * Read-only view of the map values; entries for tenants on one server share a pool.
     */
    Collection<DataSource> getTenantDataSources() { return Collections.unmodifiableCollection(tenantDataSourceMap.values()); }
}
