/*
 * Adapts the bound PersistenceService to the ResourceRepository interface for one Persistable
 * class. Each instance keeps that class and passes it with every query, and it fetches the service
 * again from the request context on each call, so the repository holds no service reference.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.repository.ResourceRepository;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;

import java.util.Collection;
import java.util.stream.Stream;

public final class PersistenceRepository<P extends Persistable> implements ResourceRepository<P> {
    private final Class<P> persistableCls;

    private PersistenceRepository(Class<P> persistableCls) {
        this.persistableCls = persistableCls;
    }

    /**
     * Static factory; the constructor is private, so instances are created only here.
     */
    public static <P extends Persistable> PersistenceRepository<P> of(Class<P> persistableCls) {
        return new PersistenceRepository<>(persistableCls);
    }

    @Override
    public Stream<P> queryAll(RequestContext rc, QueryFilter<P> queryFilter) {
        // Builds the stream from getAll, so both methods run the same query against the same
        // service.
        return Optional2.ofNullSafe(getAll(rc, queryFilter))
                .map(Collection::stream)
                .get();
    }

    @Override
    public Collection<P> getAll(RequestContext rc, QueryFilter<P> queryFilter) {
        return PersistenceService.get(rc).getAll(rc, persistableCls, queryFilter);
    }

}
