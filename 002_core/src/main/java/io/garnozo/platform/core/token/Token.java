/*
 * Token resource with a slug. It holds a code hash id, a token type, the id of the resource it
 * belongs to, consume and expiry times, a multi-use flag and a data map. Fields adds four query
 * fields whose default accessors return the definitions in the FIELDS singleton, so those defaults
 * resolve to the same instances. The type and owner id fields accept EQUAL or IN filters, while
 * the two timestamps accept EQUAL only.
 */
package io.garnozo.platform.core.token;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.resource.template.ResourceWithSlug;
import io.garnozo.platform.core.util.Utils;

import java.util.Map;

public interface Token extends ResourceWithSlug {

  Fields.I FIELDS = new Fields.I();

  String getCodeHashId();

  String getTokenTypeId();

  /**
   * Zero means not yet consumed; TokenManager filters on consumedAt equal to 0L to find open
   * tokens.
   */
  long getConsumedAt();

  Map<String, Object> getData();

  String getTokenableId();

  /**
   * Epoch milliseconds compared against the request clock; per TokenManager.isExpired, 0 or less
   * means the token never expires.
   */
  long getExpiresAt();

  boolean isMultiUse();

  interface Fields<Q extends Token> extends ResourceWithSlug.Fields<Q> {

    default QueryField<Q> tokenTypeId() {
      return field(FIELDS.TOKEN_TYPE_ID);
    }

    default QueryField<Q> tokenableId() {
      return field(FIELDS.TOKENABLE_ID);
    }

    default QueryField<Q> consumedAt() {
      return field(FIELDS.CONSUMED_AT);
    }

    default QueryField<Q> expiresAt() {
      return field(FIELDS.EXPIRES_AT);
    }

    class I implements Fields<Token> {

      private I() { }

      /**
       * Each value function ignores its first argument and reads the field from the second, the
       * token under test, through Utils.applyOrNull.
       */
      private final QueryField<Token> TOKEN_TYPE_ID = new QueryFieldBuilder<Token>()
          .setQueryableClass(Token.class)
          .setName("tokenTypeId")
          .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
          .setValueFunction((r, q) -> Utils.applyOrNull(q, Token::getTokenTypeId))
          .build();

      private final QueryField<Token> TOKENABLE_ID = new QueryFieldBuilder<Token>()
          .setQueryableClass(Token.class)
          .setName("tokenableId")
          .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
          .setValueFunction((r, q) -> Utils.applyOrNull(q, Token::getTokenableId))
          .build();

      /**
       * Only EQUAL is supported, which is enough for the manager's consumedAt equal to 0L filter.
       */
      private final QueryField<Token> CONSUMED_AT = new QueryFieldBuilder<Token>()
          .setQueryableClass(Token.class)
          .setName("consumedAt")
          .setSupportedOps(FilterOps.EQUAL)
          .setValueFunction((r, q) -> Utils.applyOrNull(q, Token::getConsumedAt))
          .build();

      private final QueryField<Token> EXPIRES_AT = new QueryFieldBuilder<Token>()
          .setQueryableClass(Token.class)
          .setName("expiresAt")
          .setSupportedOps(FilterOps.EQUAL)
          .setValueFunction((r, q) -> Utils.applyOrNull(q, Token::getExpiresAt))
          .build();

    }

  }

}
