/*
 * Describes a comparison between a field of a left queryable and a value read from a right
 * queryable, using a filter op.
 */
package io.garnozo.platform.core.query;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.NUtils;
import io.garnozo.platform.core.util.Optional2;

public interface Filter<L extends Queryable, R extends Queryable> {
  QueryField<L> getLeftField();

  FilterOp getFilterOp();

  QueryField<R> getRightField();

  /**
   * A null left field makes the filter fail, while a null right field does not: null is passed to
   * the op as the value to compare against.
   */
  default boolean matches(RequestContext rc, L lQueryable, R rQueryable) {
    return Optional2.ofNullSafe(getLeftField()).map(f -> f.matches(
        rc,
        lQueryable,
        getFilterOp(),
        NUtils.mapOrNull(getRightField(), r -> r.getQueryableValue(rc, rQueryable))
    )).orElse(false);
  }
}
