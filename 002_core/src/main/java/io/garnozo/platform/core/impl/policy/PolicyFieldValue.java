/*
 * Wraps a fixed or lazily supplied value as a policy field of dynamic resource type POLICY_FIELD.
 * getQueryableValue returns what the SupplyOnce holds, whatever the context and queryable. Name,
 * supported ops and queryable class are always null. of wraps a plain value, and withSupplyOnce
 * takes an existing SupplyOnce.
 */
package io.garnozo.platform.core.impl.policy;

import io.garnozo.platform.core.impl.resource.DynamicResource;
import io.garnozo.platform.core.policy.PolicyField;
import io.garnozo.platform.core.policy.PolicyParam;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.SupplyOnce;

import java.util.Collection;

public class PolicyFieldValue<PP extends PolicyParam> extends DynamicResource implements PolicyField<PP>{
    private final SupplyOnce<?> value;

    private PolicyFieldValue(SupplyOnce<?> value) {
        super(DynamicResource.Type.POLICY_FIELD);
        this.value = value;
    }

    public static <PP extends PolicyParam> PolicyFieldValue<PP> of(Object value) {
        return new PolicyFieldValue<>(SupplyOnce.withSupplier(value, null));
    }

    public static <PP extends PolicyParam> PolicyFieldValue<PP> withSupplyOnce(SupplyOnce<?> supplyOnce) {
        return new PolicyFieldValue<>(supplyOnce);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Collection<? extends FilterOp> getSupportedOps(RequestContext rc) {
        return null;
    }

    @Override
    public Object getQueryableValue(RequestContext rc, PP queryable) {
        // Both arguments are ignored; every call asks the same SupplyOnce.
        return value.get();
    }

    @Override
    public Class<PP> getQueryableClass() {
        return null;
    }
}
