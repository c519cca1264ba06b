package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.action.ActionManager;
import io.garnozo.platform.core.impl.environment.Tenants;
import io.garnozo.platform.core.impl.job.Jobs;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.job.Job;
import io.garnozo.platform.core.job.JobManager;
import io.garnozo.platform.core.repository.ValueRepository;
import io.garnozo.platform.core.request.BaseRequestContext;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.RequestProcessingService;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.request.job.JobRoute;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs the DB_MIGRATION_RUNNER job's route twice on PostgreSQL, as the job server does: the pending
 * one-time migration of Migrations runs once and is recorded in db_migration_status, the second run
 * skips it. Needs the PostgreSQL of persist_pg.properties; fails without it.
 */
class DbMigrationRunnerJobTest {
    static {
        // settings: persist_pg.properties; each test class runs in its own JVM
        System.setProperty("io.garnozo.platform.init.app.name", "persist_pg");
    }

    /**
     * The test's migrations. An empty service name takes precedence over the "default" binding.
     */
    @ResourceManagerBinding(DbMigrationManager.class)
    public static class Migrations extends DbMigrationManagerImpl {
        /**
         * A probe table of this run's own, which the migration adds a row to.
         */
        static final String PROBE = "db_migration_probe_" + UUID.randomUUID().toString().replace("-", "");
        static final DbMigration MIGRATION = DbMigrationImpl.builder(DbMigration.RESOURCE_TYPE, PROBE)
                .setScript("INSERT INTO " + PROBE + " DEFAULT VALUES").setOneTime(true).setEnabled(true).build();

        public Migrations() {
            super(() -> List.of(ValueRepository.of(List.of(MIGRATION))));
        }
    }

    @Test
    void runsAPendingOneTimeMigrationOnceAndRecordsIt() throws SQLException {
        sql("CREATE TABLE " + Migrations.PROBE + " (n SERIAL)");
        try {
            assertEquals(1, runJob().getSuccessCount());
            assertEquals(1, sql("SELECT count(*) FROM " + Migrations.PROBE));
            assertEquals(1, sql("SELECT count(*) FROM db_migration_status WHERE db_migration_id = ?", Migrations.MIGRATION.getId()));

            DbMigrationRunner.Out second = runJob();
            assertEquals(0, second.getSuccessCount() + second.getFailCount());
            assertEquals(1, sql("SELECT count(*) FROM " + Migrations.PROBE));
        } finally {
            sql("DROP TABLE " + Migrations.PROBE);
        }
    }

    /**
     * As JobRunner (001_platform) runs a job: its route, processed in a context bound to the route's
     * action.
     */
    private static DbMigrationRunner.Out runJob() {
        RequestContext rc = SimpleRequestContext.nc();
        JobManager jobs = JobManager.get(rc);
        Job job = jobs.getJobById(rc, Jobs.DB_MIGRATION_RUNNER.getId());
        JobRoute route = jobs.getRequestMapping(rc, job);
        JobContext jc = new JobContext(ActionManager.get(rc).getResource(rc, route.getActionId()));
        Output<?> out = RequestProcessingService.get(jc).processRequest(jc, route,
                jobs.getAuthenticationData(rc, job), jobs.getRequestData(rc, job), false).getB();
        return (DbMigrationRunner.Out) out.getBody();
    }

    /**
     * Runs the statement and gives the first column of its first row, or -1 without a result.
     */
    private static int sql(String statement, String... values) throws SQLException {
        RynsConfiguration conf = RynsConfiguration.get();
        try (Connection con = DriverManager.getConnection(conf.getProperty("1.2.2$1.db.jdbc.url"),
                conf.getProperty("1.2.2$1.db.user.name.readwrite"), conf.getProperty("1.2.2$1.db.user.password.readwrite"));
             PreparedStatement stmt = con.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
            if (!stmt.execute()) {
                return -1;
            }
            ResultSet rs = stmt.getResultSet();
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * A context bound to an action, as JobRequestContext (001_platform).
     */
    private static class JobContext extends BaseRequestContext {
        JobContext(Action action) {
            super(new Builder().setAction(action).setTenant(Tenants.Enum.NONE));
        }

        private static class Builder extends BaseRequestContext.Builder<Builder> {
            @Override
            protected Builder thisBuilder() {
                return this;
            }

            @Override
            protected String getRequestCounter() {
                return "j1";
            }
        }
    }
}
