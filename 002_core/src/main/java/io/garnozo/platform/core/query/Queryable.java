/*
 * A marker type for filterable objects, plus the Fields interface each queryable type uses to
 * expose its query fields. Fields resolves a name to a field by reflectively invoking the public
 * QueryField-returning method of that name on the implementing class. Names in serialised filters
 * therefore map to method names. The shared FIELDS instance holds the generic none, self and multi
 * fields.
 */
package io.garnozo.platform.core.query;

import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Utils;

public interface Queryable {
  interface Fields<Q extends Queryable> {
    default QueryField<Q> none() {
      return field(Queryable.FIELDS.NONE);
    }

    default QueryField<Q> self() {
      return field(Queryable.FIELDS.SELF);
    }

    default QueryField<Q> multi() {
      return field(Queryable.FIELDS.MULTI);
    }

    default QueryField<Q> field(QueryField<?> field) {
      return Utils.castOrNull(field);
    }

    default QueryField<Q> getFieldByName(String name) {
      // For example, the name "multi" finds the public multi() method, invokes it on this instance
      // and returns the MULTI field. SimpleQueryFilter.fromMap returns null when this lookup
      // yields null.
      QueryField<?> qf = Optional2.ofNullSafe(ReflectUtils.getPublicMethod(getClass(), QueryField.class, name))
          .map(this, ReflectUtils::invokeMethod)
          .castGet(QueryField.class);
      return field(qf);
    }

    class I implements Fields<Queryable> {
      private I() {

      }

      /**
       * NONE has no ops and no value function, so it reads null and getSupportedOp finds no op for
       * it.
       */
      private final QueryField<Queryable> NONE = new QueryFieldBuilder<Queryable>()
          .setName("none")
          .setQueryableClass(Queryable.class)
          .build();

      /**
       * SELF reads the queryable itself as its value, so EQUAL and IN compare whole objects.
       */
      private final QueryField<Queryable> SELF = new QueryFieldBuilder<Queryable>()
          .setName("self")
          .setQueryableClass(Queryable.class)
          .setSupportedOps(
              FilterOps.EQUAL,
              FilterOps.IN
          )
          .setValueFunction((rc, value) -> value)
          .build();

      /**
       * MULTI also reads the queryable itself, which ANY_FILTER and ALL_FILTER need as the left
       * value to run their nested filters against.
       */
      private final QueryField<Queryable> MULTI = new QueryFieldBuilder<Queryable>()
          .setName("multi")
          .setQueryableClass(Queryable.class)
          .setSupportedOps(
              FilterOps.ANY_FILTER,
              FilterOps.ALL_FILTER
          )
          .setValueFunction((rc, value) -> value)
          .build();
    }
  }

  /**
   * SimpleQueryFilter compares fields with this instance's fields using equals, so multi filters
   * must use the fields of this one shared instance.
   */
  Fields.I FIELDS = new Fields.I();
}
