/*
 * Default behaviour shared by resource managers: lookup by id, querying, listing and reloading,
 * backed by the persistence service when the manager names a persistable class. findAll and getAll
 * give empty results when getPersistableClass returns null, unless a manager overrides them.
 * getResource builds an id equality filter and hands it to findOne.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryField;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.QueryableProvider;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Stream;

public interface ResourceManager<R extends Resource> extends QueryableProvider<R>
{

    /**
     * The default of null means the manager has no persistence-backed storage.
     */
    public default <P extends Persistable> Class<P> getPersistableClass()
    {
        return null;
    }

    public default R getResource(RequestContext rc, String resourceId)
    {
        // Null or empty ids give null without running a query.
        if(Strings.isNullOrEmpty(resourceId))
        {
            return null;
        }
        QueryField<R> idField = Utils.castOrNull(Resource.FIELDS.id());
        return findOne(rc, FilterOps.EQUAL.queryFilter(idField, resourceId));
    }

    private Stream<R> getPersistableStream(RequestContext rc, QueryFilter<R> queryFilter)
    {
        Class<Persistable> persistableClass = getPersistableClass();
        QueryFilter<Persistable> pQf = Utils.castOrNull(queryFilter);
        // Goes to persistence only when a persistable class is set and the filter is either null
        // or survives castOrNull; otherwise it returns null, which findAll turns into an empty
        // stream.
        if(persistableClass != null && (pQf != null || queryFilter == null))
        {
            return Utils.castOrNull(PersistenceService.get(rc).getAll(rc, persistableClass, pQf).stream());
        }
        return null;
    }

    @Override
    public default Stream<R> findAll(RequestContext rc, QueryFilter<R> queryFilter)
    {
        Stream<R> persistableStream = getPersistableStream(rc, queryFilter);
        if(persistableStream != null)
        {
            return persistableStream;
        }
        return Stream.empty();
    }

    public default Collection<R> getAll(RequestContext rc, QueryFilter<R> queryFilter)
    {
        // The filter goes to the persistence service as a raw type; with no persistable class the
        // result is an empty list.
        Collection<R> ps = (Collection<R>)Optional2.ofNullSafe(getPersistableClass()).map(c -> PersistenceService.get(rc).getAll(rc, c, (QueryFilter) queryFilter))
                        .castGet(Collection.class);
        if(ps != null)
        {
            return ps;
        }
        return Collections.emptyList();
    }


    public default R reload(RequestContext rc, R resource)
    {
        // A resource without an id has never been saved, so it cannot be fetched again and an
        // exception is thrown; otherwise it is fetched by its id.
        if(resource.getId() == null)
        {
            throw new RynsException("Can't reload a resource that hasn't been saved");
        }
        return getResource(rc, resource.getId());
    }


    /**
     * Defaults to the plain Resource fields through a raw cast; typed managers override this with
     * their own field set.
     */
    public default Resource.Fields<R> getFields()
    {
        return (Resource.Fields<R>)(Resource.Fields)Resource.FIELDS;
    }

}
