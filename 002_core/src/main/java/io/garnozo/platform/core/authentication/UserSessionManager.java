/*
 * Manages UserSession resources and derives whether a session is active from its end time, its
 * timestamps and its lifetime. Static helpers start from the current request's session to load its
 * enabled authorization policies and its attribute map kept in the cache service. getFields
 * exposes the session query fields to the generic manager.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.authorization.AuthorizationPolicy;
import io.garnozo.platform.core.authorization.AuthorizationPolicyManager;
import io.garnozo.platform.core.cache.CacheKey;
import io.garnozo.platform.core.cache.CacheMap;
import io.garnozo.platform.core.cache.CacheService;
import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.Optional2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public interface UserSessionManager extends ResourceManager<UserSession> {
  BindingType<UserSessionManager> BINDING_TYPE = BindingType.of(UserSessionManager.class);
  /**
   * This key holds each session's attribute map in the cache service. The supplier creates a new
   * CacheMap when getSessionAttributes is called with add true.
   */
  CacheKey<CacheMap<String, Object>> SESSION_ATTRIBUTES =
      CacheKey.withSupplier("io.garnozo.platform.authentication.session.attributes", CacheMap::new);

  static UserSessionManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING_TYPE);
  }

  default boolean isActive(final RequestContext rc, final UserSession userSession) {
    // An ended session is inactive, whatever its timestamps say.
    if (userSession.getEndedAt() > 0) {
      return false;
    }

    final long currentTime = CalendarService.get(rc).getSystemCurrentTimeMillis();

    // Both bounds are strict, so at exactly createdAt, or exactly at the expiry time, the session
    // is inactive.
    return currentTime > userSession.getCreatedAt() && currentTime < this.expiresAt(rc, userSession);
  }

  /**
   * Counts the lifetime from the later of creation and modification, so each modification pushes
   * expiry forward. For example, createdAt 1,000,000, modifiedAt 1,500,000 and expiresIn 1800 give
   * 1,500,000 + 1,800,000 = 3,300,000 ms.
   */
  default long expiresAt(final RequestContext rc, final UserSession userSession) {
    return Long.max(userSession.getCreatedAt(), userSession.getModifiedAt())
        + TimeUnit.SECONDS.toMillis(userSession.getExpiresIn());
  }

  /**
   * Returns a new mutable list, empty when there is no current session.
   */
  static List<AuthorizationPolicy> getActiveSessionPolicies(final RequestContext rc) {
    final UserSession userSession = AuthenticationService.getUserSession(rc);
    if (userSession == null) {
      return new ArrayList<>();
    }

    // Loads only the policies that are both listed on the session and enabled, combining the two
    // conditions with and.
    return new ArrayList<>(Optional2.ofNullSafe(userSession)
        .map(
            s ->
              AuthorizationPolicyManager.get(rc)
                  .getAll(
                      rc,
                      SimpleQueryFilter.queryFilter(AuthorizationPolicy.FIELDS.id(), FilterOps.IN, s.getAuthorizationPolicyIds())
                          .and(SimpleQueryFilter.queryFilter(AuthorizationPolicy.FIELDS.enabled(), FilterOps.EQUAL, true))))
        .get());
  }

  /**
   * Reads the attributes of the current request's session.
   */
  static Map<String, Object> getSessionAttributes(final RequestContext rc, final boolean add) {
    return getSessionAttributes(rc, AuthenticationService.getUserSession(rc), add);
  }

  static Map<String, Object> getSessionAttributes(final RequestContext rc,
      final UserSession userSession, final boolean add) {

    // When add is true, getOrAdd is used; otherwise get is used. The Optional2 chain then unwraps
    // the CacheMap into a plain Map. The chain starts from a cache service that may be absent.
    return Optional2.ofNullSafe(CacheService.get(rc))
        .map(
            userSession,
            SESSION_ATTRIBUTES,
            add ? CacheService::getOrAdd : CacheService::get)
        .map(CacheMap::getValue)
        .get();
  }

  /**
   * Hands the generic manager the session query fields, so that sessionKey and authenticatedUserId
   * can be used in filters.
   */
  @Override
  default Resource.Fields<UserSession> getFields() {
    return UserSession.FIELDS;
  }
}
