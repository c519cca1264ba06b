/*
 * A filter that compares a queryable against a stored filter value rather than a second queryable.
 * The right field is always null, and the two-queryable matches ignores its right argument.
 */
package io.garnozo.platform.core.query;

import io.garnozo.platform.core.request.RequestContext;

import java.util.stream.Stream;

public interface QueryFilter<Q extends Queryable> extends Filter<Q, Queryable> {
  @Override
  default QueryField<Queryable> getRightField() {
    return null;
  }

  Object getFilterValue();

  boolean matches(RequestContext rc, Q queryable);

  @Override
  default boolean matches(RequestContext rc, Q lQueryable, Queryable rQueryable) {
    return matches(rc, lQueryable);
  }

  /**
   * A null filter returns the stream unchanged, so passing null keeps every element.
   */
  static <Q extends Queryable>
  Stream<Q> applyFilter(RequestContext rc, Stream<Q> stream, QueryFilter<Q> queryFilter) {
    if (queryFilter != null) {
      return stream.filter(q -> queryFilter.matches(rc, q));
    }
    return stream;
  }
}
