/*
 * Audit record of an update, stored as a versioned map persistable. The request constructor copies
 * the request id, action, route, audited user, any comment and the application version into the
 * map, and the getters read them back as strings. A comment reaches the record through the request
 * attributes: putComment stores it there, and getComment reads it back while the audit is being
 * built.
 */
package io.garnozo.platform.core.impl.persist.sql;

import io.garnozo.platform.core.authentication.AuthenticationService;
import io.garnozo.platform.core.cache.Cacheable;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.persist.UpdateAudit;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Map;

@PersistableBinding(name = "update_audit", type = UpdateAuditPersistable.class)
public class UpdateAuditPersistable extends VersionedMapPersistable implements UpdateAudit, Cacheable {

    public UpdateAuditPersistable() {
        super();
    }
    public UpdateAuditPersistable(String id, int version, Map<String, Object> initialData) {
        super(id, version, initialData);
    }

    /**
     * The constant names serve as the data keys.
     */
    private enum Columns implements Column {
        actionId, requestId, auditingUserId, routeId, comment, applicationVersion
    }

    public UpdateAuditPersistable(RequestContext rc) {
        // With a null context no field is set, and the record stays empty.
        if (rc != null) {
            put(Columns.requestId, rc.getRequestId());
            putResourceId(Columns.actionId, rc.getAction());
            putResourceId(Columns.routeId, rc.getRoute());
            String comment = getComment(rc);
            // An empty or missing comment is left out of the map.
            if (!Strings.isNullOrEmpty(comment)) {
                put(Columns.comment, comment);
            }
            // The audited user is added only when the request has an authentication service.
            Optional2.ofNullSafe(AuthenticationService.get(rc)).map(as -> as.getAuthentication(rc).getAuditedUser())
                    .accept(u -> putResourceId(Columns.auditingUserId, u));
            put(Columns.applicationVersion, RynsConfiguration.get().getAppVersion());
        }
    }

    @Override
    public String getActionId() { return (String) get(Columns.actionId); }
    @Override
    public String getRequestId() { return (String) get(Columns.requestId); }
    @Override
    public String getAuditingUserId() { return (String) get(Columns.auditingUserId); }
    @Override
    public String getRouteId() { return (String) get(Columns.routeId); }
    @Override
    public String getApplicationVersion() { return (String) get(Columns.applicationVersion); }

    private static final String COMMENT_KEY = UpdateAudit.class.getName() + ".comment";
    public static String putComment(RequestContext rc, String comment) {
        // putIfAbsent keeps the first comment set in a request, so later calls do not replace it.
        // The result is derived from what putIfAbsent returns, which is the comment already
        // stored, or null on the first call.
        return RequestContext.getRequestAttributes(rc, true)
                .map(COMMENT_KEY, comment, Map::putIfAbsent)
                .map(Strings::valueOrNull)
                .get();
    }
    static String getComment(RequestContext rc) {
        // Reads the comment that putComment stored for the same request.
        return RequestContext.getRequestAttributes(rc, false)
                .map(COMMENT_KEY, Map::get)
                .map(Strings::valueOrNull)
                .get();
    }
}
