/*
 * A named field of a queryable type. It reads a value from a queryable and lists the filter ops it
 * accepts. Matching applies an op to the value it reads and a given right value.
 */
package io.garnozo.platform.core.query;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.Objects;

public interface QueryField<Q extends Queryable> {
  String getName();

  Collection<? extends FilterOp> getSupportedOps(RequestContext rc);

  /**
   * Finds a supported op whose getName equals the given name. An unknown name falls to
   * orElse(null).
   */
  default FilterOp getSupportedOp(RequestContext rc, String name) {
    return Optional2.ofNullSafe(getSupportedOps(rc)).map(f ->
        f.stream().filter(o -> Objects.equals(name, o.getName())).findAny().orElse(null)
    ).get();
  }

  Object getQueryableValue(RequestContext rc, Q queryable);

  Class<Q> getQueryableClass();

  default boolean matches(
      RequestContext rc,
      Q queryable,
      FilterOp filterOp,
      Object value) {
    // The op receives the field's own value as the left argument, and the caller's value as the
    // right.
    Object leftValue = getQueryableValue(rc, queryable);
    return filterOp.matches(rc, leftValue, value);
  }
}
