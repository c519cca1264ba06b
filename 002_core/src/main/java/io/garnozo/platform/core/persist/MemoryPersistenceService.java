/*
 * A memory-backed specialization of PersistenceService with its own binding key, so a request can
 * resolve this exact implementation through Services.get.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface MemoryPersistenceService extends PersistenceService {
    public static final ServiceType<MemoryPersistenceService> BINDING_TYPE = ServiceType.of(MemoryPersistenceService.class);
    public static MemoryPersistenceService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }
}
