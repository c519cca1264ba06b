/*
 * Implements distributed locking with Postgres advisory locks by delegating acquire and release to
 * the PostgresPersistenceService of the given request context. A false result from either call
 * becomes a DistributedLockingServiceException, so callers see either success or an exception,
 * never a flag.
 */
package io.garnozo.platform.core.impl.locking;

import io.garnozo.platform.core.locking.DistributedLockingService;
import io.garnozo.platform.core.locking.DistributedLockingServiceException;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.persist.PostgresPersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceBinding;

@ServiceBinding(service = "default", value = DistributedLockingService.class)
public class PostgresAdvisoryLockingServiceImpl implements DistributedLockingService {
    @Override
    public void acquireLock(RequestContext rc, Long lockId) throws DistributedLockingServiceException {
        PersistenceService ps = PersistenceService.get(rc);
        // The assert runs only when assertions are enabled; otherwise a different persistence
        // service fails at the cast below with a ClassCastException.
        assert ps instanceof PostgresPersistenceService : "PostgresAdvisoryLockingServiceImpl can't be used with persistence services other than PostgresPersistenceService";
        Boolean lockAcquired = ((PostgresPersistenceService) ps).acquireAdvisoryLock(rc, lockId);
        // The Boolean is unboxed here, so a null result raises NullPointerException instead of the
        // locking exception.
        if (!lockAcquired)
            throw new DistributedLockingServiceException("Unable to acquire lock %s", lockId);
    }

    @Override
    public void releaseLock(RequestContext rc, Long lockId) throws DistributedLockingServiceException {
        PersistenceService ps = PersistenceService.get(rc);
        assert ps instanceof PostgresPersistenceService : "PostgresAdvisoryLockingServiceImpl can't be used with persistence services other than PostgresPersistenceService";
        // Release follows the same path as acquire, including the unboxing of a null result.
        Boolean lockReleased = ((PostgresPersistenceService) ps).releaseAdvisoryLock(rc, lockId);
        if (!lockReleased)
            throw new DistributedLockingServiceException("Unable to release lock %s", lockId);
    }
}
