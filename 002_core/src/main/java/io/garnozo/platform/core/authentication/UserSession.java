/*
 * Models a user session: a cached, policy-checked resource that records three user ids, an
 * authentication type and its lifetime timestamps. UserSessionManager uses the timestamps and the
 * lifetime to decide whether the session is active. The nested fields expose sessionKey and
 * authenticatedUserId as query fields for filtering.
 */
package io.garnozo.platform.core.authentication;

import io.garnozo.platform.core.cache.Cache;
import io.garnozo.platform.core.policy.Policyable;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFieldBuilder;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;

import java.util.Collection;

public interface UserSession extends Cache, Resource, Policyable {

  Fields.I FIELDS = new Fields.I();

  String getSessionKey();

  String getAuthenticatedUserId();

  String getAuthorizedUserId();

  String getAuditedUserId();

  String getAuthenticationTypeId();

  /**
   * This is a lifetime in seconds. expiresAt converts it to milliseconds before adding it to a
   * timestamp.
   */
  long getExpiresIn();

  /**
   * This is in milliseconds, since isActive compares it with the system time in milliseconds.
   */
  long getCreatedAt();

  long getModifiedAt();

  /**
   * The session counts as ended once this value is positive. Zero or less leaves the decision to
   * the time window in isActive.
   */
  long getEndedAt();

  Collection<String> getAuthorizationPolicyIds();

  interface Fields<Q extends UserSession> extends Resource.Fields<Q> {

    default QueryField<Q> sessionKey() {
      return this.field(FIELDS.SESSION_KEY);
    }

    default QueryField<Q> authenticatedUserId() {
      return this.field(FIELDS.AUTHENTICATED_USER_ID);
    }

    class I implements Fields<UserSession> {

      /**
       * The session key can be filtered with EQUAL or IN. The value function yields null for a
       * null session, not an exception.
       */
      private final QueryField<UserSession> SESSION_KEY =
          new QueryFieldBuilder<UserSession>()
              .setName("sessionKey")
              .setQueryableClass(UserSession.class)
              .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
              .setValueFunction((c, q) -> q != null ? q.getSessionKey() : null)
              .build();

      /**
       * Lets sessions be filtered by user id with EQUAL or IN.
       */
      private final QueryField<UserSession> AUTHENTICATED_USER_ID =
          new QueryFieldBuilder<UserSession>()
              .setName("authenticatedUserId")
              .setQueryableClass(UserSession.class)
              .setSupportedOps(FilterOps.EQUAL, FilterOps.IN)
              .setValueFunction((c, q) -> q != null ? q.getAuthenticatedUserId() : null)
              .build();

      private I() {}
    }
  }
}
