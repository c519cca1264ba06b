/*
 * Resource manager for tokens, resolved per request through ResourceManagers, with lookups of
 * unconsumed tokens by token type and owner id. Both lookups filter on tokenTypeId, tokenableId
 * and consumedAt equal to 0L. getActiveTokens also drops tokens that isExpired reports as past,
 * using the request's CalendarService clock.
 */
package io.garnozo.platform.core.token;

import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface TokenManager extends ResourceManager<Token> {

  BindingType<TokenManager> BINDING = BindingType.of(TokenManager.class);

  static TokenManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING);
  }

  /**
   * This method has no null guard and no expiry check: a null tokenType throws
   * NullPointerException, and an expired but unconsumed token can be returned.
   */
  default Token getNotConsumedTokenByTokenTypeAndTokenableId(RequestContext rc, TokenType tokenType, String tokenableId) {
    return findOne(rc, SimpleQueryFilter.equal(Token.FIELDS.tokenTypeId(), tokenType.getId())
        .and(SimpleQueryFilter.equal(Token.FIELDS.tokenableId(), tokenableId))
        .and(SimpleQueryFilter.equal(Token.FIELDS.consumedAt(), 0L)));
  }

  default Collection<Token> getActiveTokens(RequestContext rc, TokenType tokenType, String tokenableId) {
    // A null type, a null type id or a null owner id returns null rather than an empty collection.
    if (Utils.isAnyNull(Resource.idOrNull(tokenType), tokenableId)) {
      return null;
    }
    Stream<Token> tokens = findAll(rc, SimpleQueryFilter.equal(Token.FIELDS.tokenTypeId(), tokenType.getId())
        .and(SimpleQueryFilter.equal(Token.FIELDS.tokenableId(), tokenableId))
        .and(SimpleQueryFilter.equal(Token.FIELDS.consumedAt(), 0L)));
    return tokens.filter(t -> !isExpired(rc, t)).collect(Collectors.toList());
  }

  default boolean isExpired(RequestContext rc, Token token) {
    long expiresAt = token.getExpiresAt();
    long now = CalendarService.get(rc).getSystemCurrentTimeMillis();
    // Example: expiresAt 0 never expires; expiresAt 1000 with now at 1500 is expired; expiresAt
    // equal to now is not yet expired.
    return expiresAt > 0 && expiresAt < now;
  }

}
