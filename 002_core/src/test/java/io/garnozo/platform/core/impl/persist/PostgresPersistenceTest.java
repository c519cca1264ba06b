/*
 * Runs the shared round trip against the PostgreSQL implementation, then checks the rows it left
 * with plain JDBC queries that bypass the persistence service. It also checks that the service
 * reports healthy. A further test checks that, once the service is set up, every thread whose name
 * contains -migrations-db-pool ends within five seconds. count opens a new connection for each
 * query, using the readwrite credentials from the configuration.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.impl.job.JobStatePersistable;
import io.garnozo.platform.core.impl.persist.sql.postgres.PostgresPersistenceServiceImpl;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.SimpleRequestContext;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Needs the PostgreSQL server, role and database named in persist_pg.properties; fails without them.
 */
class PostgresPersistenceTest {
    static {
        // settings: persist_pg.properties; each test class runs in its own JVM
        System.setProperty("io.garnozo.platform.init.app.name", "persist_pg");
    }

    @Test
    void savesGetsUpdatesAndQueries() throws SQLException {
        assertInstanceOf(PostgresPersistenceServiceImpl.class, PersistenceService.get(SimpleRequestContext.nc()));
        JobStatePersistable jobState = PersistenceRoundTrip.run(SimpleRequestContext.nc());
        String id = jobState.getId();
        // After one save and one update, the current row must be at version 2 and the history
        // table job_state_h must hold two rows for this id, matching the two saves. The row's
        // update_transaction_id must also join to an update_audit entry.
        assertEquals(1, count("SELECT count(*) FROM job_state WHERE id = ? AND version = 2", id));
        assertEquals(2, count("SELECT count(*) FROM job_state_h WHERE id = ?", id));
        assertEquals(1, count("SELECT count(*) FROM job_state j JOIN update_audit a ON a.id = j.update_transaction_id WHERE j.id = ?", id));
    }

    @Test
    void isHealthy() {
        assertTrue(PersistenceService.get(SimpleRequestContext.nc()).isHealthy(SimpleRequestContext.nc()));
    }

    @Test
    void closesTheMigrationsPoolOnceSetUp() throws InterruptedException {
        // isHealthy is called first so that the service, and with it the migrations pool, has been
        // set up before the threads are checked.
        assertTrue(PersistenceService.get(SimpleRequestContext.nc()).isHealthy(SimpleRequestContext.nc()));
        // the pool's threads end shortly after it is closed
        long deadline = System.currentTimeMillis() + 5000;
        // The loop ends as soon as no such thread is left. The assertion below fails only if one
        // is still alive at the 5000 ms deadline.
        while (migrationsPoolThreadAlive() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(migrationsPoolThreadAlive());
    }

    private static boolean migrationsPoolThreadAlive() {
        // Every live thread in the JVM is checked by name, so a matching thread from any pool
        // counts.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().contains("-migrations-db-pool"));
    }

    private static int count(String sql, String id) throws SQLException {
        RynsConfiguration conf = RynsConfiguration.get();
        try (Connection con = DriverManager.getConnection(conf.getProperty("1.2.2$1.db.jdbc.url"),
                conf.getProperty("1.2.2$1.db.user.name.readwrite"), conf.getProperty("1.2.2$1.db.user.password.readwrite"));
             PreparedStatement stmt = con.prepareStatement(sql)) {
            stmt.setString(1, id);
            ResultSet rs = stmt.executeQuery();
            // count(*) always yields exactly one row, so the result of next() needs no check.
            rs.next();
            return rs.getInt(1);
        }
    }
}
