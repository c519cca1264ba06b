/*
 * Base for map-backed persistables whose referenceId column supplies ReferenceId. The value is
 * read through the inherited lookup, so a value put on this instance overrides the loaded one.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.resource.ReferenceId;

import java.util.Map;

public abstract class ReferenceIdPersistable extends VersionedMapPersistable implements ReferenceId {

    protected enum Columns implements Column {
        referenceId
    }

    public ReferenceIdPersistable() {
    }

    public ReferenceIdPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    @Override
    public String getReferenceId() {
        return get(Columns.referenceId);
    }

}
