/*
 * An immutable filter that holds a left field, an op and a right value; matching has the field
 * read its value from the queryable and apply the op against the stored value. The and and or
 * methods combine two filters into one on the shared multi field, whose value is a two-element
 * list. toMap and toJson convert a filter into a map keyed l, o and rv, and fromMap and fromJson
 * rebuild it, recursing into nested filters for the multi field. fromMap resolves names through a
 * Fields instance, so a field's name must match the public method that returns it.
 */
package io.garnozo.platform.core.query;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.JsonUtils;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Compares a field LEFT against a filter value using a filter op.
 * A && B = ALL_FILTER<(A,B)>, A || B = ANY_FILTER<(A,B)> on the multi field
 */
public class SimpleQueryFilter<Q extends Queryable> implements QueryFilter<Q> {
  /**
   * Key l holds the field name, o holds the op name, and rv holds the right value, or a list of
   * nested maps for the multi field.
   */
  public static final String LEFT = "l";
  public static final String OP = "o";
  public static final String RIGHT_VALUE = "rv";

  private final QueryField<Q> leftField;

  private final FilterOp filterOp;

  private final Object filterValue;

  private SimpleQueryFilter(QueryField<Q> leftField,
                            FilterOp filterOp,
                            Object filterValue) {
    this.leftField = leftField;
    this.filterOp = filterOp;
    this.filterValue = filterValue;
  }

  public static <Q extends Queryable> SimpleQueryFilter<Q> equal(QueryField<Q> leftField,
                                                                 Object rightValue) {
    return queryFilter(leftField, FilterOps.EQUAL, rightValue);
  }

  public static <Q extends Queryable> SimpleQueryFilter<Q> queryFilter(QueryField<Q> leftField,
                                                                       FilterOp filterOp,
                                                                       Object rightValue) {
    return new SimpleQueryFilter<>(leftField, filterOp, rightValue);
  }

  @Override
  public boolean matches(RequestContext rc, Q queryable) {
    return Optional2.ofNullSafe(getLeftField()).map(f -> f.matches(
        rc,
        queryable,
        getFilterOp(),
        getFilterValue()
    )).orElse(false);
  }

  @Override
  public QueryField<Q> getLeftField() {
    return leftField;
  }

  @Override
  public FilterOp getFilterOp() {
    return filterOp;
  }

  /**
   * For example, a.and(b) yields ALL_FILTER on multi with the value [a, b]. Matching runs a, then
   * b, on the same queryable and stops at the first non-match. Chaining a.and(b).and(c) nests the
   * result as [[a, b], c]. List.of rejects null, so filter2 must not be null.
   */
  public SimpleQueryFilter<Q> and(QueryFilter<Q> filter2) {
    return queryFilter(
        (QueryField<Q>) Queryable.FIELDS.multi(),
        FilterOps.ALL_FILTER,
        List.of(this, filter2)
    );
  }

  /**
   * Same shape as and, but with ANY_FILTER: the first nested filter that matches makes the whole
   * filter match.
   */
  public SimpleQueryFilter<Q> or(QueryFilter<Q> filter2) {
    return queryFilter(
        (QueryField<Q>) Queryable.FIELDS.multi(),
        FilterOps.ANY_FILTER,
        List.of(this, filter2)
    );
  }

  @Override
  public Object getFilterValue() {
    return filterValue;
  }

  public static String toJson(QueryFilter<?> queryFilter) {
    return JsonUtils.toJsonString(toMap(queryFilter));
  }

  public static Map<String, ?> toMap(QueryFilter<?> queryFilter) {
    // A null filter maps to null.
    if (queryFilter == null) {
      return null;
    }
    QueryField<?> field = queryFilter.getLeftField();
    @SuppressWarnings("rawtypes")
    Object value = !Queryable.FIELDS.multi().equals(field)
        ? queryFilter.getFilterValue()
        : Optional2.ofNullSafeCast(queryFilter.getFilterValue(), List.class).orElseGet(List::of)
        .stream()
        .map(o -> Optional2.ofNullSafeCast(o, QueryFilter.class)
            .map(SimpleQueryFilter::toMap)
            .get()
        )
        .collect(Collectors.toList());
    return Optional2.of(new HashMap<String, Object>()).accept(m -> {
      m.put(LEFT, field.getName());
      m.put(OP, queryFilter.getFilterOp().getName());
      m.put(RIGHT_VALUE, value);
    }).map(Collections::unmodifiableMap).get();
  }

  public static QueryFilter<?> fromJson(RequestContext rc, String json, Queryable.Fields<?> fields) {
    Map<String, ?> map = JsonUtils.fromJsonString(json, Map.class);
    return fromMap(rc, map, fields);
  }

  public static QueryFilter<?> fromMap(RequestContext rc, Map<String, ?> map,
                                       Queryable.Fields<?> fields) {
    String left = Strings.valueOrNull(map.get(LEFT));
    QueryField<?> queryField = fields.getFieldByName(left);
    if(queryField == null) {
      return null;
    }
    String op = Strings.valueOrNull(map.get(OP));
    // The op is looked up only among those the resolved field supports, by the name stored under
    // o.
    FilterOp filterOp = queryField.getSupportedOp(rc, op);
    Object value;
    // Multi values become a list of nested filters, each rebuilt recursively with the same fields,
    // which mirrors toMap. A missing or non-collection rv gives an empty list, and both multi ops
    // treat an empty list as no match.
    if (Queryable.FIELDS.multi().equals(queryField)) {
      value = Optional2.ofNullSafeCast(
          map.get(RIGHT_VALUE),
          Collection.class
      )
          .orElseGet(List::of)
          .stream()
          .map(o -> Optional2.ofNullSafeCast(o, Map.class)
              .map(m -> fromMap(rc, (Map<String, ?>) m, fields))
              .get()
          ).collect(
              Collectors.toList()
          );
    } else {
      // Values for other fields are kept exactly as read from the map, with no conversion to the
      // field's value type.
      value = map.get(RIGHT_VALUE);
    }
    return queryFilter(queryField, filterOp, value);
  }
}
