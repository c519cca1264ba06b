/*
 * Runs the job state get-or-create and update handlers as two test cases that share one spied
 * memory persistence service, so the update works on the state the first case created. A second
 * test runs a database migration twice, moving a time-travel calendar forward one day between the
 * runs, and checks that the recorded run time follows the calendar. The job and the migration are
 * built once in static fields.
 */
package org.example.jobs;

import io.garnozo.platform.core.impl.job.Jobs;
import io.garnozo.platform.core.impl.persist.DbMigration;
import io.garnozo.platform.core.impl.persist.DbMigrationImpl;
import io.garnozo.platform.core.impl.persist.DbMigrationRun;
import io.garnozo.platform.core.impl.persist.DbMigrationStatusManager;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.job.Job;
import io.garnozo.platform.core.job.JobManager;
import io.garnozo.platform.core.job.JobState;
import io.garnozo.platform.core.job.JobStateGetOrCreate;
import io.garnozo.platform.core.job.JobStateUpdate;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.test.BaseHandlerTest;
import io.garnozo.platform.test.Spy;
import io.garnozo.platform.test.calendar.TimeTravelCalendarServiceImpl;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * How a project built on the platform tests core handlers with the 003_test library: each TestCase
 * runs the real handler in its own MockableRequestContext, whose bindings replace the services.
 */
class JobStateHandlerTest extends BaseHandlerTest {

    /**
     * Looked up as the program does, in a static field: Bindings loads before the first test case,
     * and the library's test settings are already in place.
     */
    private static final Job JOB = JobManager.get(SimpleRequestContext.NC).getJobById(SimpleRequestContext.NC,
            Jobs.DB_MIGRATION_RUNNER.getId());
    /**
     * The same MIGRATION object is passed to the run and to both status lookups, so every lookup
     * asks for the migration that was run.
     */
    private static final DbMigration MIGRATION = DbMigrationImpl.builder(DbMigration.RESOURCE_TYPE, "example")
            .setScript("SELECT 1").setEnabled(true).build();

    @Test
    void getOrCreateThenUpdate() {
        JobStateGetOrCreate.In getOrCreate = new JobStateGetOrCreate.In();
        getOrCreate.job.set(JOB);
        TestCase<JobStateGetOrCreate.In, JobStateGetOrCreate.Out> created = new TestCase<>(getOrCreate);
        // The case gets its own spied memory store, and the service is kept so the update case
        // below can be bound to it.
        PersistenceService persistence = created.addSpyMemoryPersistenceService().get();
        // A freshly created job state is at version 1.
        assertEquals(1, version(created.verifyResponseIsNotFailure().getBody().getJobState()));

        JobStateUpdate.In update = new JobStateUpdate.In();
        update.job.set(JOB);
        TestCase<JobStateUpdate.In, JobStateUpdate.Out> updated = new TestCase<>(update);
        // Binding the same service instance lets the update find the state created above, which is
        // why its version is 2 rather than 1.
        updated.addOrGetBinding(PersistenceService.BINDING_TYPE, () -> persistence);
        JobState state = updated.verifyResponseCodes(updated.successResponseCode()).getBody().getJobState();
        assertEquals(2, version(state));
        // A lastRun above zero shows that the update stamped a run time.
        assertTrue(state.lastRun() > 0);
    }

    @Test
    void migrationRunIsStampedWithTheCalendarTime() {
        DbMigrationRun.In in = new DbMigrationRun.In();
        in.dbMigration.set(MIGRATION);
        TestCase<DbMigrationRun.In, DbMigrationRun.Out> run = new TestCase<>(in);
        run.addSpyMemoryPersistenceService();
        // With this calendar bound, the test can move the handler's clock forward without waiting.
        Spy<TimeTravelCalendarServiceImpl> calendar = run.addTimeTravelCalendarService();
        run.verifyResponseIsNotFailure();
        // The status is read through run.rc, so the lookup uses the same bindings as the handler.
        long firstRun = DbMigrationStatusManager.get(run.rc).getMigrationStatus(run.rc, MIGRATION).lastRunAt();

        // 86_400_000 ms is one day.
        calendar.get().travelMillis(86_400_000L);
        run.verifyResponseIsNotFailure();
        long secondRun = DbMigrationStatusManager.get(run.rc).getMigrationStatus(run.rc, MIGRATION).lastRunAt();
        // The gap is checked as at least one day rather than exactly one day, so time that passes
        // between the runs on top of the jump cannot fail the test. The message prints both stamps
        // on failure.
        assertTrue(secondRun - firstRun >= 86_400_000L, firstRun + " then " + secondRun);
    }

    /**
     * The cast throws ClassCastException if the handler returns a JobState of another class.
     */
    private static int version(JobState state) {
        return ((VersionedMapPersistable) state).getVersion();
    }
}
