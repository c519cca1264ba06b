/*
 * A mutable builder whose build call snapshots its current settings into a QueryField. Name and
 * queryable class are required at build time, while the supported ops and the value function may
 * be left unset.
 */
package io.garnozo.platform.core.query;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Objects;
import java.util.function.BiFunction;

public class QueryFieldBuilder<Q extends Queryable> {

  /**
   * Kept as the varargs array until build turns it into a set.
   */
  private FilterOp[] supportedOps;

  private Class<Q> queryableClass;

  private String name;

  private BiFunction<RequestContext, Q, Object> valueFunction;

  public QueryField<Q> build() {
    // Impl reads the builder's values only in its constructor, so setter calls made after build do
    // not change a field that was already built.
    return new Impl(this);
  }

  public QueryFieldBuilder<Q> setSupportedOps(FilterOp... supportedOps) {
    this.supportedOps = supportedOps;
    return this;
  }

  public QueryFieldBuilder<Q> setQueryableClass(Class<Q> queryableClass) {
    this.queryableClass = queryableClass;
    return this;
  }

  public QueryFieldBuilder<Q> setName(String name) {
    this.name = name;
    return this;
  }

  public QueryFieldBuilder<Q> setValueFunction(BiFunction<RequestContext, Q, Object> valueFunction) {
    this.valueFunction = valueFunction;
    return this;
  }

  /**
   * Impl does not override equals, so two fields built with the same settings are distinct. This
   * matters where fields are compared with equals, as SimpleQueryFilter does for the multi field.
   */
  private class Impl<Q extends Queryable> implements QueryField<Q> {

    private final Collection<FilterOp> supportedOps;

    private final Class<Q> queryableClass;

    private final String name;

    private final BiFunction<RequestContext, Q, Object> valueFunction;

    private Impl(QueryFieldBuilder builder) {
      // Name and queryable class must have been set before build, or requireNonNull throws a
      // NullPointerException here.
      this.name = Objects.requireNonNull(builder.name);
      this.queryableClass = Objects.requireNonNull(builder.queryableClass);
      this.supportedOps = Utils.unmodifiableSet(builder.supportedOps);
      this.valueFunction = builder.valueFunction;
    }

    @Override
    public Collection<FilterOp> getSupportedOps(RequestContext rc) {
      return supportedOps;
    }

    @Override
    public Class<Q> getQueryableClass() {
      return queryableClass;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public Object getQueryableValue(RequestContext rc, Q queryable) {
      // Without a value function, or for a null queryable, the value is null; the NONE field
      // therefore reads null for every queryable.
      return valueFunction != null && queryable != null ? valueFunction.apply(rc, queryable) : null;
    }
  }
}
