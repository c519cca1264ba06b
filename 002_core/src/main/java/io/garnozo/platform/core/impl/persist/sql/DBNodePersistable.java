/*
 * Versioned map persistable registered under the "db_node" binding; it declares no columns, so its
 * content is only the base id, version and data map.
 */
package io.garnozo.platform.core.impl.persist.sql;

import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.persist.PersistableBinding;

import java.util.Map;

@PersistableBinding(name = DBNodePersistable.BINDING_NAME,
        typeName = "io.garnozo.platform.core.impl.persist.sql.DBNodePersistable")
public class DBNodePersistable extends VersionedMapPersistable {
    public static final String BINDING_NAME = "db_node";

    private enum Columns implements Column {

    }

    public DBNodePersistable() {
        super();
    }

    /**
     * Matches the (String, int, Map) constructor that IdCounter.save looks up to build a saved
     * copy.
     */
    public DBNodePersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }
}
