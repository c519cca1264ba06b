/*
 * Stores one resource mapping as a versioned key-value record that also carries a reference id.
 * Its values are written and read through typed setters and getters keyed by column. The
 * application id is copied from the creating activation and is never changed by the update setter.
 * Indexes on application id and external id back the lookups the handlers run.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.persist.ReferenceIdPersistable;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.impl.persist.sql.SqlColumn;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.persist.SqlColumns;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ResourceMapping;
import io.garnozo.platform.core.util.ListCollector;

import java.util.List;
import java.util.Map;

@PersistableBinding(name = "resource_mapping", typeName = "io.garnozo.platform.core.impl.provisioning.ResourceMappingPersistable")
public class ResourceMappingPersistable extends ReferenceIdPersistable implements ResourceMapping, Persistable {

    /**
     * The enum constants name the activation-id values. The static SqlColumn fields name the
     * columns that getColumns reports, so only those three appear in the column list.
     */
    private enum Columns implements VersionedMapPersistable.Column {

        createdByActivationId,
        updatedByActivationId;

        // Only the SQL-backed columns are collected here
        private static final ListCollector<SqlColumn> ALL_COLUMNS = new ListCollector<>();

        /**
         * Static fields initialise in textual order, so ALL_COLUMNS must stay declared above these
         * add calls, or add would run on a null collector. add returns the column it registers.
         */
        private static final SqlColumn provisioningResourceId = ALL_COLUMNS.add(SqlColumns.PROVISIONING_RESOURCE_ID);
        private static final SqlColumn externalResourceId = ALL_COLUMNS.add(SqlColumns.EXTERNAL_RESOURCE_ID);
        private static final SqlColumn applicationId = ALL_COLUMNS.add(SqlColumns.APPLICATION_ID, true);
    }

    /**
     * These two indexes match the application-id plus external-id filter used by the create and
     * update handlers.
     */
    private static final List<String> TABLE_DB_SCRIPTS = List.of(
            sqlIndex("resource_mapping", SqlColumns.APPLICATION_ID),
            sqlIndex("resource_mapping", SqlColumns.EXTERNAL_RESOURCE_ID));

    @Override
    protected List<String> getTableDbScripts() {
        return TABLE_DB_SCRIPTS;
    }

    public ResourceMappingPersistable() {
        super();
    }

    public ResourceMappingPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    String setReferenceId(String referenceId) {
        return put(ReferenceIdPersistable.Columns.referenceId, referenceId);
    }

    @Override
    public String getProvisioningResourceId() {
        return get(Columns.provisioningResourceId);
    }

    @Override
    public String getExternalResourceId() {
        return get(Columns.externalResourceId);
    }

    @Override
    public String getCreatedByActivationId() {
        return get(Columns.createdByActivationId);
    }

    @Override
    public String getUpdatedByActivationId() {
        return get(Columns.updatedByActivationId);
    }

    @Override
    public String getApplicationId() {
        return get(Columns.applicationId);
    }

    void setProvisioningResource(ProvisioningResource provisioningResource) {
        putResourceId(Columns.provisioningResourceId, provisioningResource);
    }

    String setExternalResourceId(String externalResourceId) {
        return put(Columns.externalResourceId, externalResourceId);
    }

    /**
     * Setting the creator also fixes applicationId from the same activation, so the mapping's
     * application is decided once, at creation.
     */
    void setCreatedByActivation(Activation activation) {
        put(Columns.createdByActivationId, activation.getId());
        put(Columns.applicationId, activation.getApplicationId());
    }

    void setUpdatedByActivation(Activation activation) {
        // Only the updater id changes; applicationId keeps the value from creation.
        put(Columns.updatedByActivationId, activation.getId());
    }

    /**
     * Java generics do not let List<SqlColumn> be returned as List<Column>, so the list is cast
     * through the raw type.
     */
    @Override
    protected List<VersionedMapPersistable.Column> getColumns() {
        //noinspection unchecked,rawtypes
        return (List<VersionedMapPersistable.Column>) (List) Columns.ALL_COLUMNS.getCollection();
    }
}
