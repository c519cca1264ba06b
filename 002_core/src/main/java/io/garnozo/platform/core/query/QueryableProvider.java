/*
 * A source of queryables that implementers filter through findAll. queryOne and findOne build on
 * it by taking the first element of the filtered stream.
 */
package io.garnozo.platform.core.query;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;

import java.util.stream.Stream;

public interface QueryableProvider<Q extends Queryable> {
  default Q findOne(RequestContext rc, QueryFilter<Q> queryFilter) {
    return queryOne(rc, queryFilter).get();
  }

  default Optional2<Q> queryOne(RequestContext rc, QueryFilter<Q> queryFilter) {
    // The first element is taken in stream encounter order, so for an unordered stream the element
    // returned is not fixed.
    return Optional2.ofNullSafe(findAll(rc, queryFilter)).map(Stream::findFirst).map(s -> s.orElse(null));
  }

  Stream<Q> findAll(RequestContext rc, QueryFilter<Q> queryFilter);
}
