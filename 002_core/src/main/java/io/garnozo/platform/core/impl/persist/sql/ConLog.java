/*
 * Wraps one JDBC connection for a unit of work and records db metrics for the request. Statements
 * run through executeUpdate and executeRead, which count calls, while callers report rows with the
 * increment methods. A stopwatch runs from construction until close. Close writes the counts and
 * elapsed time to the request's AppRequestLog, then closes the connection, together with the pool
 * when this ConLog made its own for migrations.
 */
package io.garnozo.platform.core.impl.persist.sql;

import com.zaxxer.hikari.HikariDataSource;

import io.garnozo.platform.core.logging.AppRequestLog;
import io.garnozo.platform.core.logging.LogField;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.StopWatch;
import io.garnozo.platform.core.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A wrapper around Connection which is used to log (db related) metrics for requests.
 */
public class ConLog implements AutoCloseable {
    /**
     * Orders 3.0 to 3.6 keep these fields together, after the separator, in the request log.
     */
    private static final LogField SEPARATOR = LogField.withOrder(3.0);
    private static final LogField READ_COUNT = LogField.withOrder(3.1);
    private static final LogField READ_TIME = LogField.withOrder(3.2);
    private static final LogField WRITE_COUNT = LogField.withOrder(3.3);
    private static final LogField WRITE_TIME = LogField.withOrder(3.4);
    private static final LogField ROWS_READ = LogField.withOrder(3.5);
    private static final LogField ROWS_SKIPPED = LogField.withOrder(3.6);
    private final Connection connection;
    /**
     * Decides whether the whole elapsed time is reported as write time or as read time.
     */
    private final boolean isUpdate;
    private final AppRequestLog requestLog;
    private final StopWatch stopWatch;
    private int updateCount;
    private int readCount;
    private int rowsRead;
    private int rowsSkipped;
    private final DataSource dataSource;
    /**
     * The pool made for this ConLog alone, closed with it; null when the pool is shared.
     */
    private final HikariDataSource ownPool;

    /**
     * Uses the data source's shared pool, so ownPool stays null and close leaves that pool open.
     * The connection is taken first, so a failure there throws before the stopwatch starts.
     */
    ConLog(RequestContext rc, boolean isUpdate, DataSource dataSource) {
        this.isUpdate = isUpdate;
        this.connection = dataSource.getConnection();
        this.dataSource = dataSource;
        this.ownPool = null;
        this.requestLog = AppRequestLog.getOrAdd(rc);
        this.stopWatch = StopWatch.startNew();
    }
    /**
     * Uses a fresh pool with the migrations credentials for the same tenant and server, closed
     * with this ConLog, or at once when no connection can be had. Always counted as an update.
     */
    ConLog(RequestContext rc, DataSource dataSource, String driverClassName) {
        // Keeps the tenant and server of the given data source; only the pool, with its migrations
        // user, is new.
        DataSource migrationsDatasource = new DataSource(dataSource.tenant, dataSource.dbServer,
                DataSources.createMigrationsHikariDataSource(rc, driverClassName, dataSource.dbServer));
        this.isUpdate = true;
        try {
            this.connection = migrationsDatasource.getConnection();
        } catch (RuntimeException e) {
            Utils.close(migrationsDatasource.hikariDataSource);
            throw e;
        }
        this.dataSource = migrationsDatasource;
        this.ownPool = migrationsDatasource.hikariDataSource;
        this.requestLog = AppRequestLog.getOrAdd(rc);
        this.stopWatch = StopWatch.startNew();
    }

    public Connection getConnection() { return connection; }

    /**
     * Post-increment returns the value before the step, so the first call returns 0.
     */
    public Integer incrementRowsRead() { return rowsRead++; }
    public Integer incrementRowsSkipped() { return rowsSkipped++; }

    public DataSource getDataSource() { return dataSource; }

    @Override
    public void close() {
        // Metrics go out first, so the measured time ends before the connection and pool are
        // released.
        updateDBMetrics();
        Utils.close(connection, ownPool);
    }

    private void updateDBMetrics() {
        // Elapsed time since construction, covering every statement run through this ConLog.
        long time = stopWatch.stop();
        // With no request log, the time is still measured but nothing is recorded.
        if (requestLog != null) {
            requestLog.set(SEPARATOR, "S");
            requestLog.add(WRITE_COUNT, updateCount);
            requestLog.add(READ_COUNT, readCount);
            requestLog.add(ROWS_READ, rowsRead);
            requestLog.add(ROWS_SKIPPED, rowsSkipped);
            // Only one of the two times gets the elapsed value; for example, a read ConLog open
            // for 40 ms adds 40 to read time and 0 to write time.
            if (isUpdate) {
                requestLog.add(WRITE_TIME, time);
                requestLog.add(READ_TIME, 0);
            } else {
                requestLog.add(WRITE_TIME, 0);
                requestLog.add(READ_TIME, time);
            }
        }
    }

    public int executeUpdate(PreparedStatement stmt) throws SQLException {
        // Counted before running, so a statement that throws is still counted.
        updateCount++;
        return stmt.executeUpdate();
    }
    public ResultSet executeRead(PreparedStatement stmt) throws SQLException {
        readCount++;
        return stmt.executeQuery();
    }
}
