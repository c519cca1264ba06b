/*
 * Holds the process-wide registry of PersistableMapping instances, built once by scanning for
 * @PersistableBinding classes. The packages come from the comma-separated
 * io.garnozo.platform.persistables.package property, defaulting to
 * ReflectUtils.DEFAULT_BINDING_PACKAGE. Each registered mapping is indexed twice, by its
 * persistable class and by its resource type id. Both maps are filled only in the constructor and
 * are afterwards only read through the static lookups.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ReflectUtils;
import io.garnozo.platform.core.util.Strings;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PersistableMappings {

    private static final Logger LOGGER = Logger.getLogger(PersistableMappings.class);

    private final Map<Class<? extends VersionedMapPersistable>, PersistableMapping> persistableBindingMap = new HashMap<>();
    private final Map<String, PersistableMapping> persistableBindingResourceTypeMap = new HashMap<>();

    /**
     * Created during class initialization, so the scan runs once, and a RynsException thrown by it
     * fails the class initialization.
     */
    static final PersistableMappings SINGLETON = new PersistableMappings();

    public static PersistableMappings get() {
        return SINGLETON;
    }

    private PersistableMappings() {
        String prop = RynsConfiguration.get().getProperty("io.garnozo.platform.persistables.package", ReflectUtils.DEFAULT_BINDING_PACKAGE);
        String[] scanPackages = Strings.splitToNonEmptyArray(prop, ",");
        ReflectUtils.getAnnotatedClasses(PersistableBinding.class, scanPackages)
                .forEach(c -> {
                    if (VersionedMapPersistable.class.isAssignableFrom(c)) {
                        Class<? extends VersionedMapPersistable> cls = (Class<? extends VersionedMapPersistable>) c;
                        PersistableMapping mapping = PersistableMapping.of(cls);
                        // Each new mapping is compared only with mappings already registered, all
                        // of which have a resource type. A shared table name or shared resource
                        // type aborts the whole scan.
                        PersistableMapping other = persistableBindingMap.values().stream()
                                .filter(m -> m.getName().equals(mapping.getName()) || Objects.equals(m.getResourceType(), mapping.getResourceType()))
                                .findAny()
                                .orElse(null);
                        if (other != null) {
                            throw new RynsException("Matching Persistable Mapping already exists for name: [%s <-> %s], typeId: [%s <-> %s], cls: [%s <-> %s]",
                                    mapping.getName(), other.getName(), mapping.getResourceType(), other.getResourceType(),
                                    mapping.getPersistableClass(), other.getPersistableClass());
                        }
                        // Mappings without a resource type are skipped with a warning, so both
                        // getMapping lookups return null for them.
                        if (mapping.getResourceType() != null) {
                            persistableBindingMap.put(cls, mapping);
                            persistableBindingResourceTypeMap.put(mapping.getResourceType().getId(), mapping);
                        } else {
                            LOGGER.warn("ResourceType not found for binding: %s", mapping.getPersistableClass());
                        }
                    } else {
                        LOGGER.error("Unsupported Persistable class " + c);
                    }
                });
    }

    /**
     * Looks up the exact class, so a subclass of a mapped class is not found and gives null.
     */
    public static <P extends Persistable> PersistableMapping getMapping(Class<P> persistableCls) {
        return SINGLETON.persistableBindingMap.get(persistableCls);
    }

    /**
     * Keys on ResourceType.getId(), so resourceType must be non-null.
     */
    public static <P extends Persistable> PersistableMapping getMapping(ResourceType resourceType) {
        return SINGLETON.persistableBindingResourceTypeMap.get(resourceType.getId());
    }

    /**
     * Returns a read-only view over the live map values rather than a copy.
     */
    public static Collection<PersistableMapping> getAllMappings() {
        return Collections.unmodifiableCollection(SINGLETON.persistableBindingMap.values());
    }

}
