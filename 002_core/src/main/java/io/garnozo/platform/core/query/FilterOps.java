/*
 * Built-in filter ops, each backed by a predicate over the request context, the left value read
 * from a field and the right filter value. getName returns the constant name, which
 * SimpleQueryFilter serialises and QueryField.getSupportedOp matches on. ANY_FILTER and ALL_FILTER
 * take a queryable on the left and a collection of nested filters on the right.
 */
package io.garnozo.platform.core.query;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Function3;
import io.garnozo.platform.core.util.NUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Tuple2;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Objects;

public enum FilterOps implements FilterOp {
  NONE((rc, l, r) -> true),
  /**
   * ANY ignores the left value and only checks that a right value was given.
   */
  ANY((rc, l, r) -> r != null),
  EQUAL((rc, l, r) -> Objects.equals(l, r)),
  TUPLE_ANY_EQUAL(FilterOps::matchesAnyInTuple),
  /**
   * IN and CONTAINS call the same helper with the arguments swapped: IN asks whether the right
   * contains or equals the left, and CONTAINS asks the reverse.
   */
  IN((rc, l, r) -> NUtils.containsOrEquals(r, l)),
  CONTAINS((rc, l, r) -> NUtils.containsOrEquals(l, r)),
  STRING_EQUALS_IGNORE_CASE((rc, l, r) -> Strings.equalsIgnoreCase(l, r)),
  ANY_FILTER(
      (rc, l, r) -> matchesMultiFilter(rc, l, r, true)
  ),
  ALL_FILTER(
      (rc, l, r) -> matchesMultiFilter(rc, l, r, false)
  );

  final Function3<RequestContext, Object, Object, Boolean> predicate;

  FilterOps(Function3<RequestContext, Object, Object, Boolean> predicate) {
    this.predicate = predicate;
  }

  @Override
  public String getName() {
    return this.name();
  }

  @Override
  public boolean matches(RequestContext rc, Object left, Object right) {
    return predicate != null && predicate.apply(rc, left, right);
  }

  /**
   * Arguments that are not tuples fall back to Tuple2.NULL. Two tuples match when either their
   * first or their second components are equal, so (1, "x") and (1, "y") match on the first
   * component.
   */
  private static boolean matchesAnyInTuple(RequestContext rc, Object left, Object right) {
    Tuple2<?, ?> l = Optional2.ofNullSafeCast(left, Tuple2.class).orElse(Tuple2.NULL);
    Tuple2<?, ?> r = Optional2.ofNullSafeCast(right, Tuple2.class).orElse(Tuple2.NULL);
    return Objects.equals(l.getA(), r.getA()) || Objects.equals(l.getB(), r.getB());
  }

  @SuppressWarnings("rawtypes")
  private static boolean matchesMultiFilter(RequestContext rc,
                                            Object left,
                                            Object right,
                                            boolean any) {
    Collection<?> values = Utils.castOrNull(right);
    Queryable queryable = Utils.castOrNull(left);
    // An empty or null collection, or a null queryable, makes both multi ops false.
    if (Utils.isNullOrEmpty(values)
        || queryable == null) {
      return false;
    }
    for (Object v : values) {
      // Elements that are not query filters are skipped and count as neither a match nor a
      // failure.
      QueryFilter<Queryable> filter = Utils.castOrNull(v);
      if (filter != null) {
        boolean matches = filter.matches(rc, queryable);
        if (matches && any) {
          return true;
        } else if (!matches && !any) {
          return false;
        }
      }
    }
    // This is reached only without an early exit: for ANY it means no filter matched, so the
    // result is false. For ALL it means no filter failed, so the result is true, even when every
    // element was skipped.
    return !any;
  }
}
