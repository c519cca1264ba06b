/*
 * Drives one job state through save, lookup by id, update and lookup by jobId. It asserts that the
 * version goes from 1 to 2 and that the lastRun change persists. The memory and PostgreSQL tests
 * each call run after asserting which implementation is bound, and the PostgreSQL test checks the
 * returned entity further.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.impl.job.JobStatePersistable;
import io.garnozo.platform.core.job.JobState;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;

import java.util.Collection;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Save, get by id, update and get by a column filter of a job state through the bound PersistenceService.
 */
final class PersistenceRoundTrip {

    @SuppressWarnings({"unchecked", "rawtypes"})
    static JobStatePersistable run(RequestContext rc) {
        PersistenceService ps = PersistenceService.get(rc);
        // A random suffix keeps jobId unique, so the final jobId query matches only this row even
        // in a database that still holds rows from earlier runs.
        String jobId = "job-" + UUID.randomUUID();
        JobStatePersistable jobState = new JobStatePersistable();
        jobState.setJobId(jobId);
        JobStatePersistable saved = ps.save(rc, jobState);
        assertEquals(1, saved.getVersion());

        JobStatePersistable got = one(ps.getAll(rc, JobStatePersistable.class, (QueryFilter) SimpleQueryFilter.equal(Resource.FIELDS.id(), saved.getId())));
        assertEquals(jobId, got.jobId());
        got.setLastRun(42L);
        // Saving the fetched entity again is an update, so the version rises from 1 to 2.
        assertEquals(2, ps.save(rc, got).getVersion());

        JobStatePersistable found = one(ps.getAll(rc, JobStatePersistable.class, (QueryFilter) SimpleQueryFilter.equal(JobState.FIELDS.jobId(), jobId)));
        assertEquals(saved.getId(), found.getId());
        assertEquals(2, found.getVersion());
        assertEquals(42L, found.lastRun());
        return found;
    }

    /**
     * one fails the test unless exactly one row matched, so a missing or duplicated row shows up
     * as an assertion error rather than as a wrong entity.
     */
    private static JobStatePersistable one(Collection<JobStatePersistable> all) {
        assertEquals(1, all.size());
        return all.iterator().next();
    }
}
