/*
 * A versioned, map-backed persistable record of an update transaction: the RequestContext
 * constructor stores request ID, action, route, optional comment and auditing user under the
 * Columns keys, and the getters read them back as strings. The comment reaches the constructor
 * through request attributes: putComment stores it under COMMENT_KEY, and getComment reads it
 * during construction, so putComment must run first for the comment to be saved.
 */
package io.garnozo.platform.core.impl.persist.sql;

import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.cache.Cacheable;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.persist.UpdateTransaction;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Map;

@PersistableBinding(
    name = "update_transaction",
    typeName = "io.garnozo.platform.core.persist.UpdateTransaction")
public class UpdateTransactionPersistable
    extends VersionedMapPersistable implements UpdateTransaction, Cacheable {
  public UpdateTransactionPersistable() {
  }

  public UpdateTransactionPersistable(String id, int version, Map<String, Object> initialData) {
    super(id, version, initialData);
  }

  /**
   * These constants are the keys used both when storing values and in the getters.
   */
  private enum Columns implements Column {
    actionId,
    requestId,
    auditingUserId,
    routeId,
    comment
  }

  /**
   * A null context leaves the record empty.
   */
  public UpdateTransactionPersistable(RequestContext rc) {
    if (rc != null) {
      put(Columns.requestId, rc.getRequestId());
      putResourceId(Columns.actionId, rc.getAction());
      putResourceId(Columns.routeId, rc.getRoute());

      // process comment
      String comment = getComment(rc);
      // A comment is stored only when one was put and it is non-empty.
      if (!Strings.isNullOrEmpty(comment)) {
        put(Columns.comment, comment);
      }

      // process auditing user
      Optional2.ofNullSafe(AuthenticationService.get(rc))
          .map(as -> as.getAuthentication(rc).getAuditedUser())
          .accept(u -> putResourceId(Columns.auditingUserId, u));
    }
  }

  @Override
  public String getActionId() {
    return (String) get(Columns.actionId);
  }

  @Override
  public String getRequestId() {
    return (String) get(Columns.requestId);
  }

  @Override
  public String getAuditingUserId() {
    return (String) get(Columns.auditingUserId);
  }

  @Override
  public String getRouteId() {
    return (String) get(Columns.routeId);
  }

  /**
   * Prefixing the UpdateTransaction class name keeps this request-attribute key apart from others.
   */
  private static final String COMMENT_KEY = UpdateTransaction.class.getName() + ".comment";

  /**
   * With putIfAbsent, a later call does not replace an earlier comment; the result is what
   * putIfAbsent returns, the earlier comment or null, passed through Strings.valueOrNull.
   */
  public static String putComment(RequestContext rc, String comment) {
    return (String) RequestContext.getRequestAttributes(rc, true)
        .map(COMMENT_KEY, comment, Map::putIfAbsent)
        .map(Strings::valueOrNull)
        .get();
  }

  /**
   * This reads the attribute with Map.get and passes false, unlike putComment's true.
   */
  static String getComment(RequestContext rc) {
    return (String) RequestContext.getRequestAttributes(rc, false)
        .map(COMMENT_KEY, Map::get)
        .map(Strings::valueOrNull)
        .get();
  }
}
