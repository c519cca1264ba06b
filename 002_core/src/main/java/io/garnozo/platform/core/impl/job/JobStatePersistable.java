/*
 * Persistable job-state record bound to the job_state table. It holds a job id and a last-run
 * value as two columns in a versioned map. Getters and setters pass the column constants to the
 * inherited get, getLong and put. The class also provides its column list, plus table scripts that
 * build a unique index on the job id column.
 */
package io.garnozo.platform.core.impl.job;

import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.impl.persist.sql.SqlColumn;
import io.garnozo.platform.core.job.JobState;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.persist.SqlColumns;
import io.garnozo.platform.core.util.ListCollector;

import java.util.List;
import java.util.Map;

@PersistableBinding(name = "job_state", typeName = "io.garnozo.platform.core.impl.job.JobStatePersistable")
public class JobStatePersistable extends VersionedMapPersistable implements JobState {
    /**
     * An enum with no constants, used only as a holder for static column fields. ALL_COLUMNS must
     * come first, because static initializers run in source order and the adds below need the
     * collector to exist.
     */
    private enum Columns implements VersionedMapPersistable.Column {
        ;
        private static final ListCollector<SqlColumn> ALL_COLUMNS = new ListCollector<>();


        private static final SqlColumn jobId = ALL_COLUMNS.add(SqlColumns.JOB_ID);
        private static final SqlColumn lastRun = ALL_COLUMNS.add(SqlColumns.LAST_RUN);
    }
    /**
     * Built once, when the class is initialized, by the inherited sqlUniqueIndex for table
     * job_state and column JOB_ID.
     */
    private final static List<String> TABLE_DB_SCRIPTS = List.of(
        sqlUniqueIndex("job_state", SqlColumns.JOB_ID)
    );

    @Override
    protected List<String> getTableDbScripts() {
        return TABLE_DB_SCRIPTS;
    }

    public JobStatePersistable() {
    }

    /**
     * Passes the id, version and starting column map straight to the versioned-map base class.
     */
    public JobStatePersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    @Override
    public String jobId() {
        return get(Columns.jobId);
    }

    @Override
    public Long lastRun() {
        return getLong(Columns.lastRun);
    }

    public void setJobId(String jobId) {
        put(Columns.jobId, jobId);
    }

    public void setLastRun(Long lastRun) {
        put(Columns.lastRun, lastRun);
    }


    @Override
    protected List<Column> getColumns() {
        // The raw List cast lets the collected SqlColumn list be returned as a list of Column
        // without copying it.
        return (List) Columns.ALL_COLUMNS.makeImmutableAndGet();
    }


}
