/*
 * Stores a provisioning resource type as a versioned map record with a single slug column,
 * registered under the binding name provisioning_resource_type. The request constructor writes the
 * slug taken from ProvisioningResourceTypeCreate.In, and getSlug reads it back from the map. Both
 * use the Columns.slug key, so they agree on where the value lives.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.impl.persist.sql.SqlColumn;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.provisioning.ProvisioningResourceType;
import io.garnozo.platform.core.provisioning.ProvisioningResourceTypeCreate;
import io.garnozo.platform.core.util.ListCollector;

import java.util.List;
import java.util.Map;

@PersistableBinding(name = ProvisioningResourceTypePersistable.BN, type = ProvisioningResourceTypePersistable.class)
public class ProvisioningResourceTypePersistable extends VersionedMapPersistable implements ProvisioningResourceType {

    public static final String BN = "provisioning_resource_type";

    private enum Columns implements VersionedMapPersistable.Column {
        slug;

        private final static ListCollector<SqlColumn> ALL_COLUMNS = new ListCollector<>();
    }

    /**
     * Empty, so this type adds no table scripts of its own.
     */
    private final static List<String> TABLE_DB_SCRIPTS = List.of();

    @Override
    protected List<String> getTableDbScripts() {
        return TABLE_DB_SCRIPTS;
    }


    public ProvisioningResourceTypePersistable() {
    }

    public ProvisioningResourceTypePersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }


    ProvisioningResourceTypePersistable(ProvisioningResourceTypeCreate.In req) {
        put(Columns.slug, req.getSlug());
    }

    @Override
    public String getSlug() {
        return (String) this.get(Columns.slug);
    }

    @Override
    protected List<VersionedMapPersistable.Column> getColumns() {
        // The raw List cast lets the list of SqlColumn be returned as a list of
        // VersionedMapPersistable.Column.
        return (List) Columns.ALL_COLUMNS.makeImmutableAndGet();
    }

}
