package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.impl.persist.sql.SqlColumn;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.provisioning.ResourcePullStatus;
import io.garnozo.platform.core.provisioning.ResourcePullStatusCreateOrUpdate;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.ListCollector;

import java.util.List;
import java.util.Map;

/**
 * Persisted pull status of one activation: when it was last pulled and the data kept for the next
 * pull.
 */
@PersistableBinding(name = ResourcePullStatusPersistable.BN, type = ResourcePullStatusPersistable.class)
public class ResourcePullStatusPersistable extends VersionedMapPersistable implements ResourcePullStatus {

    public static final String BN = "resource_pull_status";

    private enum Columns implements VersionedMapPersistable.Column {
        lastPulledAt,
        data;

        private static final ListCollector<SqlColumn> ALL_COLUMNS = new ListCollector<>();

        private static final SqlColumn activationId = ALL_COLUMNS.add(SqlColumn.builder("activationId", "activation_id", "VARCHAR(255)").build());
    }

    /**
     * One status row per activation. getResourcePullStatus relies on this when it uses findOne.
     */
    private static final List<String> TABLE_DB_SCRIPTS = List.of(
            sqlUniqueIndex(BN, Columns.activationId));

    @Override
    protected List<String> getTableDbScripts() {
        return TABLE_DB_SCRIPTS;
    }

    public ResourcePullStatusPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    /**
     * Used only when the activation has no status yet.
     */
    ResourcePullStatusPersistable(ResourcePullStatusCreateOrUpdate.In in) {
        putResourceId(Columns.activationId, in.activation);
    }

    @Override
    protected List<VersionedMapPersistable.Column> getColumns() {
        return (List) Columns.ALL_COLUMNS.makeImmutableAndGet();
    }

    @Override
    public String getActivationId() {
        return get(Columns.activationId);
    }

    @Override
    public long getLastPulledAt() {
        return getLong(Columns.lastPulledAt);
    }

    @Override
    public Map<Object, Object> getData() {
        return get(Columns.data);
    }

    /**
     * Stamps the pull with CalendarService time, in epoch milliseconds, and keeps the request's data.
     */
    void pulledNow(RequestContext rc, ResourcePullStatusCreateOrUpdate.In in) {
        put(Columns.lastPulledAt, CalendarService.get(rc).getSystemCurrentTimeMillis());
        put(Columns.data, in.data.get());
    }
}
