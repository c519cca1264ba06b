/*
 * Keeps persistables in memory, grouped per persistable class in an IdCounter that holds a
 * concurrent map from id to stored instance and hands out sequential ids. Saving never changes the
 * given object. A new or changed VersionedMapPersistable is copied into a fresh instance of its
 * own class, with an id and a version one higher, and that copy is stored and returned. Resource
 * creation and update only change an object in memory, so the result must go through save before
 * getAll sees it. getAll streams a class's stored instances through the query filter.
 */
package io.garnozo.platform.core.impl.persist.memory;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.persist.DbMigration;
import io.garnozo.platform.core.impl.persist.PersistableMapping;
import io.garnozo.platform.core.impl.persist.PersistableMappings;
import io.garnozo.platform.core.impl.persist.VersionedMapPersistable;
import io.garnozo.platform.core.impl.resource.ResourceId;
import io.garnozo.platform.core.persist.MemoryPersistenceService;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.UpdateAudit;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.service.ServiceBinding;
import io.garnozo.platform.core.util.Dates;
import io.garnozo.platform.core.util.Maps;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

@ServiceBinding(service = "default", value = MemoryPersistenceService.class)
public class MemoryPersistenceServiceImpl implements MemoryPersistenceService {

    private static final MemoryPersistenceServiceImpl SINGLETON = new MemoryPersistenceServiceImpl();
    public static MemoryPersistenceServiceImpl get() { return SINGLETON; }

    /**
     * Gives a separate instance whose stores and id sequences are independent of the shared one.
     */
    public static MemoryPersistenceServiceImpl newImpl() { return new MemoryPersistenceServiceImpl(); }

    private MemoryPersistenceServiceImpl() { }

    /**
     * One IdCounter per persistable class, created on first use. It is a plain HashMap, so every
     * access goes through the synchronized getOrPutIdCounter.
     */
    private final Map<Class<Persistable>, IdCounter> idCounterMap = new HashMap<>();

    private synchronized IdCounter getOrPutIdCounter(Class<Persistable> persistableCls) {
        return Maps.getOrPut(idCounterMap, persistableCls, () -> newIdCounter(persistableCls));
    }

    /**
     * When the class has no mapping, this logs and returns null. A mapping without a resource type
     * makes the IdCounter constructor throw instead.
     */
    static IdCounter newIdCounter(Class<Persistable> persistableCls) {
        PersistableMapping mapping = PersistableMappings.getMapping(persistableCls);
        if (mapping != null) {
            return new IdCounter(mapping);
        }
        LOGGER.error("No mapping found for class: %s", persistableCls);
        return null;
    }

    @Override
    public boolean isHealthy(RequestContext rc) { return true; }

    @Override
    public <P extends Persistable> P save(RequestContext rc, P persistable) {
        // Only VersionedMapPersistable instances can be stored; anything else yields null and is
        // not kept.
        VersionedMapPersistable vMap = Utils.castOrNull(persistable, VersionedMapPersistable.class);
        if (vMap == null) {
            return null;
        }
        IdCounter idCounter = getOrPutIdCounter((Class<Persistable>) persistable.getClass());
        // The result may be a new instance rather than the argument, so callers must use the
        // returned value.
        return (P) idCounter.save(vMap);
    }

    @Override
    public UpdateAudit getOrCreateUpdateTransaction(RequestContext rc) { return null; }

    @Override
    public <P extends Persistable> Collection<P> getAll(RequestContext rc, Class<P> persistableCls,
                                                        QueryFilter<P> queryFilter) {
        // The raw cast lets a filter typed for P be applied to the counter's values, which are
        // held as Persistable.
        @SuppressWarnings("rawtypes")
        QueryFilter<Persistable> qf = (QueryFilter) Utils.castOrNull(queryFilter);
        return Optional2.ofNullSafe(getOrPutIdCounter((Class<Persistable>) persistableCls))
                .map(c -> c.persistables.values().stream())
                .map(stream -> QueryFilter.applyFilter(rc, stream, qf))
                .map(s -> s.collect(Collectors.toList()))
                .castGet(Collection.class);
    }

    @Override
    public Persistable createNewResource(RequestContext rc, ResourceType resourceType,
                                         ResourceExternal resourceExternal) {
        PersistableMapping mapping = PersistableMappings.getMapping(resourceType);
        // A blank instance with no id and version 0, so its first save assigns an id and stores it
        // at version 1.
        VersionedMapPersistable vMapPersistable = mapping.newVMapPersistable(null, 0, null);
        return updateResource(rc, vMapPersistable, resourceExternal);
    }

    @Override
    public Persistable updateResource(RequestContext rc, Persistable persistable,
                                      ResourceExternal resourceExternal) {
        // Changes are applied in place and nothing is stored. Success returns the same object; a
        // false result from update, or a persistable of another kind, gives null.
        if ((persistable instanceof VersionedMapPersistable
                && VersionedMapPersistable.update((VersionedMapPersistable) persistable, resourceExternal))) {
            return persistable;
        }
        return null;
    }

    /**
     * Store for one persistable class. Ids combine the type id with a counter that starts at 0, so
     * the first generated id is built from the type id and "1", the next from "2", and so on.
     */
    static class IdCounter {
        private final AtomicInteger currentId;
        private final Map<String, Persistable> persistables;
        private final String typeId;

        private IdCounter(PersistableMapping mapping) {
            // Fails at construction when the resource type is missing, since every generated id
            // depends on typeId.
            if (mapping == null || mapping.getResourceType() == null) {
                throw new RynsException("Resource Type not found for %s",
                        Utils.applyOrNull(mapping, PersistableMapping::getResourceType));
            }
            typeId = mapping.getResourceType().getResourceTypeId();
            currentId = new AtomicInteger(0);
            persistables = new ConcurrentHashMap<>();
        }

        synchronized String newId() { return ResourceId.of(typeId, String.valueOf(currentId.addAndGet(1))).getId(); }

        VersionedMapPersistable save(VersionedMapPersistable vMap) {
            try {
                // An instance that has an id and no modified data has not changed since its last
                // save, so the same instance is returned and the store is left as it is.
                if (!Strings.isNullOrEmpty(vMap.getId())
                        && Utils.isNullOrEmpty(VersionedMapPersistable.getModifiedData(vMap))) {
                    return vMap;
                }
                // The copy needs a declared (String, int, Map) constructor on the concrete class;
                // without one, the NoSuchMethodException is wrapped in a RynsException.
                @SuppressWarnings("unchecked")
                Constructor<? extends VersionedMapPersistable> constructor =
                        (Constructor<VersionedMapPersistable>) vMap.getClass()
                                .getDeclaredConstructor(String.class, Integer.TYPE, Map.class);
                // An existing id is kept, and a new one is drawn only when none is present. For
                // example, saving a changed instance with id X at version 2 stores a new version-3
                // instance under X, replacing the entry there.
                VersionedMapPersistable newPersistable = constructor.newInstance(
                        Utils.orElseGet(vMap.getId(), this::newId),
                        vMap.getVersion() + 1, VersionedMapPersistable.getAllData(vMap));
                persistables.put(newPersistable.getId(), newPersistable);
                return newPersistable;
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException
                    | NoSuchMethodException e) {
                throw new RynsException(e);
            }
        }
    }

    /**
     * Set once per instance from the creation time, to the minute, prefixed with "M-".
     */
    private final String dbNodeId = "M-" + Dates.formatOrNull("yyMMddHHmm", new Date());

    @Override
    public String getPersistenceNodeId(RequestContext rc) { return dbNodeId; }

    /**
     * No migrations run in memory; every call returns -1.
     */
    @Override
    public int runDbMigration(RequestContext rc, DbMigration dbMigration) { return -1; }
}
