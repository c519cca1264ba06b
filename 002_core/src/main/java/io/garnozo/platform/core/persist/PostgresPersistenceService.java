/*
 * A PostgreSQL-specific persistence service with its own binding key. It adds advisory lock
 * acquire and release calls that take a precomputed Long lock hash and return a Boolean.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface PostgresPersistenceService extends PersistenceService {
    public static final ServiceType<PostgresPersistenceService> BINDING_TYPE = ServiceType.of(PostgresPersistenceService.class);
    public static PostgresPersistenceService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }

    public Boolean acquireAdvisoryLock(RequestContext c, Long lockHash);
    public Boolean releaseAdvisoryLock(RequestContext c, Long lockHash);
}
