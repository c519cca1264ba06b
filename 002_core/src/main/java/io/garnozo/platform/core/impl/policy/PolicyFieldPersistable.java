/*
 * Stores a policy field as a versioned map of columns under the persistable name policy_field. The
 * constructor that takes a create request copies its name, the ids of its supported ops and its
 * value function name into the columns. Reads resolve the stored references at call time.
 * Supported ops come from PolicyOpManager by id, and the queryable value comes from looking up the
 * stored function name in JavaValueFunctions and applying it.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyFieldCreate;
import io.garnozo.platform.core.policy.PolicyOp;
import io.garnozo.platform.core.policy.PolicyOpManager;
import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Map;

@PersistableBinding(name = "policy_field", typeName = "io.garnozo.platform.core.impl.policy.PolicyFieldPersistable")
public class PolicyFieldPersistable<PP extends PolicyParam> extends VersionedMapPersistable implements PolicyField<PP> {
    public PolicyFieldPersistable() {}

    public PolicyFieldPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    public PolicyFieldPersistable(PolicyFieldCreate.In in) {
        put(Columns.name, in.getName());
        // Only the ids are stored, with nulls left out, so the ops themselves are fetched again on
        // each getSupportedOps call.
        put(Columns.supportedOpIds, Resource.idsExcludingNull(in.getSupportedOps()));
        put(Columns.valueFunction, in.getValueFunction());
    }

    private enum Columns implements Column {
        name,
        supportedOpIds,
        queryableClass,
        valueFunction
    }

    @Override
    public String getName() {
        return (String) get(Columns.name);
    }

    void setName(String name) {
        put(Columns.name, name);
    }

    @Override
    public Collection<? extends FilterOp> getSupportedOps(RequestContext rc) {
        // The stored ids are turned into a list and sent as one IN query; for ids [a, b] it
        // returns the ops whose id is a or b.
        return (Collection) Optional2.ofNullSafe(get(Columns.supportedOpIds)).map(Utils::toList)
                .map(ids -> PolicyOpManager.get(rc)
                        .getAll(rc, SimpleQueryFilter.queryFilter(PolicyOp.FIELDS.id(), FilterOps.IN, ids))
                ).get();
    }

    @Override
    public Object getQueryableValue(RequestContext rc, PP queryable) {
        final String valueFunction = (String) get(Columns.valueFunction);
        // The stored name must be registered in JavaValueFunctions, because find returns null for
        // unknown names. Any PolicyParam queryable is passed on.
        return JavaValueFunctions.find(valueFunction).apply(rc,
                Optional2.ofNullSafeCast(queryable, PolicyParam.class).get());
    }

    public String getValueFunction() {
        return (String) get(Columns.valueFunction);
    }

    void setValueFunction(String valueFunction) {
        put(Columns.valueFunction, valueFunction);
    }

    /**
     * The create constructor never fills this column, so it stays unset unless setQueryableClass
     * is called.
     */
    @Override
    public Class<PP> getQueryableClass() {
        return (Class) get(Columns.queryableClass);
    }

    void setQueryableClass(Class<PP> queryableClass) {
        put(Columns.queryableClass, queryableClass);
    }

}
