/*
 * Defines the persistence contract. The bound implementation is looked up per request; it saves
 * persistables, queries them by class and filter, creates and updates resources from external
 * data, runs database migrations and returns the update audit for a root context. The generic save
 * and getAll keep the caller's Persistable subtype in their results.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.impl.persist.DbMigration;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

import java.util.Collection;

public interface PersistenceService extends Service {

    public static final Logger LOGGER = Logger.getLogger(PersistenceService.class);
    /**
     * Built with the extra true flag, like SmsService.BINDING_TYPE and unlike the memory and
     * Postgres subtype bindings.
     */
    public static final ServiceType<PersistenceService> BINDING_TYPE = ServiceType.of(PersistenceService.class, true);
    public static PersistenceService get(RequestContext rc) {
        return Services.get(rc, BINDING_TYPE);
    }

    public boolean isHealthy(RequestContext rc);
    public <P extends Persistable> P save(final RequestContext rc, final P persistable);

    public <P extends Persistable> Collection<P> getAll(final RequestContext rc, final Class<P> persistableCls, final QueryFilter<P> queryFilter);

    public UpdateAudit getOrCreateUpdateTransaction(final RequestContext rootContext);

    /**
     * Shortcut that resolves the service from the same context it passes to save, so callers need
     * not fetch the service first.
     */
    public static <P extends Persistable> P saveIt(final RequestContext rc, final P persistable) {
        return get(rc).save(rc, persistable);
    }

    public String getPersistenceNodeId(RequestContext rc);
    public int runDbMigration(RequestContext c, DbMigration dbMigration);

    public Persistable createNewResource(RequestContext context, ResourceType resourceType, ResourceExternal data);
    public Persistable updateResource(RequestContext context, Persistable persistable, ResourceExternal data);
}
