/*
 * Service contract for taking and releasing locks named by a Long id, each call tied to a
 * RequestContext. get resolves the bound implementation through Services using BINDING_TYPE. Both
 * lock operations report failure with DistributedLockingServiceException.
 */
package io.garnozo.platform.core.locking;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface DistributedLockingService extends Service {

    Logger LOGGER = Logger.getLogger(DistributedLockingService.class);

    ServiceType<DistributedLockingService> BINDING_TYPE = ServiceType.of(DistributedLockingService.class, true);

    static DistributedLockingService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }

    void acquireLock(RequestContext rc, final Long lockId) throws DistributedLockingServiceException;

    void releaseLock(RequestContext rc, final Long lockId) throws DistributedLockingServiceException;
}
