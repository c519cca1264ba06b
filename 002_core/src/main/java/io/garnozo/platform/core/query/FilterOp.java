/*
 * A named predicate over a left and a right value; queryFilter binds this op to a field and a
 * fixed right value as a SimpleQueryFilter.
 */
package io.garnozo.platform.core.query;

import io.garnozo.platform.core.request.RequestContext;

public interface FilterOp {
  String getName();

  boolean matches(RequestContext rc, Object left, Object right);

  default <Q extends Queryable> SimpleQueryFilter<Q> queryFilter(QueryField<Q> leftField,
                                                                 Object rightValue) {
    return SimpleQueryFilter.queryFilter(leftField, this, rightValue);
  }
}
