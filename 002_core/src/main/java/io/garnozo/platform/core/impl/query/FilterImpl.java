/*
 * Holds one filter as a left query field, an operator and a right query field, all fixed at
 * construction. Instances come only from the static factories because the constructor is private.
 * No argument is checked, so null fields are stored and returned as given.
 */
package io.garnozo.platform.core.impl.query;

import io.garnozo.platform.core.query.Filter;
import io.garnozo.platform.core.query.FilterOp;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.Queryable;

public class FilterImpl<L extends Queryable, R extends Queryable> implements Filter<L, R> {

    private final QueryField<L> leftField;
    private final QueryField<R> rightField;
    private final FilterOp filterOp;

    /**
     * Shortcut for of() with the operator fixed, e.g. equal(a, b) gives a filter whose
     * getFilterOp() is FilterOps.EQUAL, with a on the left and b on the right.
     */
    public static <L extends Queryable, R extends Queryable> FilterImpl<L, R> equal(
            final QueryField<L> leftField, final QueryField<R> rightField) {
        return of(leftField, FilterOps.EQUAL, rightField);
    }

    public static <L extends Queryable, R extends Queryable> FilterImpl<L, R> of(
            final QueryField<L> leftField,
            final FilterOp filterOp,
            final QueryField<R> rightField) {
        return new FilterImpl<>(leftField, filterOp, rightField);
    }

    private FilterImpl(QueryField<L> leftField, FilterOp filterOp, QueryField<R> rightField) {
        this.leftField = leftField;
        this.filterOp = filterOp;
        this.rightField = rightField;
    }

    @Override
    public QueryField<L> getLeftField() {
        return leftField;
    }

    @Override
    public QueryField<R> getRightField() {
        return rightField;
    }

    @Override
    public FilterOp getFilterOp() {
        return filterOp;
    }
}
