/*
 * Read access to an update transaction's request, action, auditing-user and route IDs.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.resource.Resource;

public interface UpdateTransaction extends Resource {
  String getRequestId();

  String getActionId();

  String getAuditingUserId();

  String getRouteId();
}
