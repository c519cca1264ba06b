/*
 * Wraps one fixed value as a query field, so a constant can stand on either side of a filter;
 * getQueryableValue ignores both the request context and the queryable and returns that stored
 * value.
 */
package io.garnozo.platform.core.impl.query;

import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.Queryable;
import io.garnozo.platform.core.request.RequestContext;

import java.util.Collection;

public class ValueQueryField<Q extends Queryable> implements QueryField<Q> {

    private final Object value;

    public static <Q extends Queryable> ValueQueryField<Q> of(Object value) {
        return new ValueQueryField<>(value);
    }

    private ValueQueryField(Object value) {
        this.value = value;
    }

    /**
     * Name, supported operators and queryable class are all null for this field, so callers that
     * read them must cope with null.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public Collection<? extends FilterOp> getSupportedOps(RequestContext rc) {
        return null;
    }

    @Override
    public Object getQueryableValue(RequestContext rc, Q queryable) {
        return value;
    }

    @Override
    public Class<Q> getQueryableClass() {
        return null;
    }
}
