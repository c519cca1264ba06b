/*
 * Stores a policy statement's parts as columns of a versioned map: left field id, operator id,
 * right field id, a single right value and a collection of right values. Linked resources are
 * stored by id through putResourceId. The single right value goes through Strings.valueOrNull, and
 * the collection is stored as given. A request can seed a new record through the constructor or
 * overwrite a loaded one through update, and both write all five columns.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.policy.PolicyFieldManager;
import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.policy.PolicyStatementCUReq;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Map;

public abstract class PolicyStatementPersistable extends VersionedMapPersistable {

    /**
     * The constants name the five stored columns used by every getter and setter below.
     */
    private enum Columns implements Column {
        leftFieldId,
        opId,
        rightFieldId,
        rightFieldValue,
        rightFieldValues
    }

    public PolicyStatementPersistable() {
    }

    /**
     * Writes the same columns as update, so the two must be kept in step when a column is added.
     */
    public <In extends PolicyStatementCUReq> PolicyStatementPersistable(In in) {
        putResourceId(Columns.leftFieldId, in.getLeftField());
        putResourceId(Columns.opId, in.getOp());
        putResourceId(Columns.rightFieldId, in.getRightField());
        put(Columns.rightFieldValue, Strings.valueOrNull(in.getRightFieldValue()));
        put(Columns.rightFieldValues, in.getRightFieldValues());
    }

    /**
     * Rebuilds a record from loaded data together with its id and version.
     */
    public PolicyStatementPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    public <In extends PolicyStatementCUReq> void update(In in) {
        putResourceId(Columns.leftFieldId, in.getLeftField());
        putResourceId(Columns.opId, in.getOp());
        putResourceId(Columns.rightFieldId, in.getRightField());
        put(Columns.rightFieldValue, Strings.valueOrNull(in.getRightFieldValue()));
        put(Columns.rightFieldValues, in.getRightFieldValues());
    }

    public String getLeftFieldId() {
        return (String) get(Columns.leftFieldId);
    }

    /**
     * Each setter returns whatever put returns for that column.
     */
    public String setLeftFieldId(String leftFieldId) {
        return (String) put(Columns.leftFieldId, leftFieldId);
    }

    public String getOpId() {
        return (String) get(Columns.opId);
    }

    public String setOpId(String opId) {
        return (String) put(Columns.opId, opId);
    }

    public String getRightFieldId() {
        return (String) get(Columns.rightFieldId);
    }

    public String setRightFieldId(String rightFieldId) {
        return (String) put(Columns.rightFieldId, rightFieldId);
    }

    /**
     * Typed as Object because the column holds whatever collection the request supplied.
     */
    public Object getRightFieldValues() {
        return (Object) get(Columns.rightFieldValues);
    }

    public Object setRightFieldValues(Object rightFieldValues) {
        return (Object) put(Columns.rightFieldValues, rightFieldValues);
    }

    public Object getRightFieldValue() {
        return get(Columns.rightFieldValue);
    }

    public Object setRightFieldValue(Object rightFieldValue) {
        return put(Columns.rightFieldValue, rightFieldValue);
    }

    /**
     * Resolves the right side when it names a field. The stored id is looked up as a field by name
     * or id, and that field's queryable value is read from the given parameter. The result is null
     * when no right field id is stored. The stored right values are not consulted.
     */
    public Object getRightFieldValue(RequestContext rc, PolicyParam policyParam) {
        return Optional2.ofNullSafe(getRightFieldId())
                .map(f -> PolicyFieldManager.get(rc).getFieldByNameOrId(rc, f))
                .map(f -> f.getQueryableValue(rc, policyParam))
                .get();
    }


}
