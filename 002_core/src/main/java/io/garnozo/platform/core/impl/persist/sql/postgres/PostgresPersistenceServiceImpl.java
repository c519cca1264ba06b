/*
 * Exposes PostgreSQL advisory locks through the shared SQL persistence base, as one eagerly
 * created instance set up with the PostgreSQL JDBC driver class. Each lock call takes a connection
 * from getConnection, formats the lock id into a one-row SELECT, runs it with executeRead and
 * returns the boolean in the first column. Try-with-resources closes the ConLog on every path, and
 * any SQLException is rethrown as PersistException.
 */
package io.garnozo.platform.core.impl.persist.sql.postgres;

import io.garnozo.platform.core.impl.persist.sql.BaseSqlPersistenceService;
import io.garnozo.platform.core.impl.persist.sql.ConLog;
import io.garnozo.platform.core.persist.PersistException;
import io.garnozo.platform.core.persist.PostgresPersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

@ServiceBinding(service = "default", value = PostgresPersistenceService.class)
public class PostgresPersistenceServiceImpl extends BaseSqlPersistenceService implements PostgresPersistenceService {
    /**
     * The id is formatted into the SQL text with %d rather than bound as a parameter, so the
     * prepared statements below take no arguments.
     */
    private static final String PG_ADVISORY_TRY_LOCK = "SELECT pg_try_advisory_lock(%d)";
    private static final String PG_ADVISORY_UNLOCK = "SELECT pg_advisory_unlock(%d)";

    private static final String DRIVER_CLASS_NAME = "org.postgresql.Driver";

    private static final PostgresPersistenceServiceImpl SINGLETON = new PostgresPersistenceServiceImpl();

    public static PostgresPersistenceServiceImpl get() {
        return SINGLETON;
    }

    /**
     * Private so that get() hands out the only instance.
     */
    private PostgresPersistenceServiceImpl() {
        super(DRIVER_CLASS_NAME);
    }

    @Override
    public Boolean acquireAdvisoryLock(RequestContext rc, Long lockId) {
        try (ConLog cl = getConnection(rc, true)) {
            String lockQuery = String.format(PG_ADVISORY_TRY_LOCK, lockId);
            PreparedStatement stmt = cl.getConnection().prepareStatement(lockQuery, Statement.NO_GENERATED_KEYS);
            ResultSet rs = cl.executeRead(stmt);
            // Moves to the single row the SELECT returns; reading a column before this call
            // throws.
            rs.next();
            // pg_try_advisory_lock does not wait: true means the lock is now held, false means
            // another session holds it.
            return rs.getBoolean(1);
        } catch (SQLException e) {
            throw new PersistException(e);
        }
    }

    @Override
    public Boolean releaseAdvisoryLock(RequestContext rc, Long lockId) {
        try (ConLog cl = getConnection(rc, true)) {
            String lockQuery = String.format(PG_ADVISORY_UNLOCK, lockId);
            PreparedStatement stmt = cl.getConnection().prepareStatement(lockQuery, Statement.NO_GENERATED_KEYS);
            ResultSet rs = cl.executeRead(stmt);
            rs.next();
            // pg_advisory_unlock returns false when this session did not hold the lock.
            return rs.getBoolean(1);
        } catch (SQLException e) {
            throw new PersistException(e);
        }
    }
}
