/*
 * A resource recording the source of an update: request, action, auditing user and route ids plus
 * the application version.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.resource.Resource;

public interface UpdateAudit extends Resource {
    public String getRequestId();
    public String getActionId();
    public String getAuditingUserId();
    public String getRouteId();
    public String getApplicationVersion();
}
