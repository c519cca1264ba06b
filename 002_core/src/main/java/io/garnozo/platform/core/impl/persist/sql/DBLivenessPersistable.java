/*
 * Versioned map persistable registered under the "db_liveness" binding, with no columns of its
 * own; it carries only the base id, version and data.
 */
package io.garnozo.platform.core.impl.persist.sql;

import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.persist.PersistableBinding;

import java.util.Map;

/**
 * Basic liveness check for the DB.
 */
@PersistableBinding(name = DBLivenessPersistable.BINDING_NAME,
        typeName = "io.garnozo.platform.core.impl.persist.sql.DBLivenessPersistable")
public class DBLivenessPersistable extends VersionedMapPersistable {
    public static final String BINDING_NAME = "db_liveness";

    private enum Columns implements Column {

    }

    public DBLivenessPersistable() {
        super();
    }

    /**
     * Matches the (String, int, Map) constructor that IdCounter.save looks up to copy a
     * persistable.
     */
    public DBLivenessPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }
}
