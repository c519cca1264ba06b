/*
 * Ties one tenant to its database server and pool; several tenants on one server share that pool.
 * The node id starts null and is filled in later through setNodeId. Connections come from the
 * pool, and failures are rethrown as RynsException.
 */
package io.garnozo.platform.core.impl.persist.sql;

import com.zaxxer.hikari.HikariDataSource;

import io.garnozo.platform.core.environment.DatabaseServer;
import io.garnozo.platform.core.exception.RynsException;

import java.sql.Connection;
import java.sql.SQLException;

class DataSource {

    final HikariDataSource hikariDataSource;
    final DatabaseServer dbServer;
    final String tenant;
    private String nodeId;
    DataSource(String tenant, DatabaseServer dbServer, HikariDataSource hikariDataSource) {
        this.hikariDataSource = hikariDataSource;
        this.tenant = tenant;
        this.dbServer = dbServer;
    }

    String nodeId() { return nodeId; }

    /**
     * Zero is rejected; any other value is kept as its decimal text, so 12 becomes "12".
     */
    void setNodeId(int nodeId) {
        if (nodeId != 0) {
            this.nodeId = String.valueOf(nodeId);
        } else {
            throw new RynsException("Invalid dbNode ID: %s", nodeId);
        }
    }

    Connection getConnection() {
        try {
            return hikariDataSource.getConnection();
        } catch (SQLException e) {
            // The error names the tenant and the node id, which is null if setNodeId has not been
            // called.
            throw new RynsException(e, "Unable to get db connection for tenant: %s, nodeId: %s", tenant, nodeId);
        }
    }
}
