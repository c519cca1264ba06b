/*
 * Stores a persistable's fields in two string-keyed maps: a read-only snapshot loaded with the id
 * and version, and a mutable map of changes layered over it. Reads check the changes first, and
 * writes keep only values that differ from the snapshot. Static accessors hand both maps to the
 * persistence layer. Instances are created reflectively through the (String, int, Map)
 * constructor, and static helpers build CREATE INDEX statements for subclass table scripts.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.persist.sql.SqlColumn;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.util.Booleans;
import io.garnozo.platform.core.util.Numbers;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public abstract class VersionedMapPersistable implements Persistable {

    /**
     * Enum constants can implement this directly, because getKey defaults to the constant's name,
     * e.g. Columns.referenceId gives key "referenceId".
     */
    public interface Column {
        default String getKey() {
            return name();
        }

        String name();
    }

    private final int version;
    private final String id;

    /**
     * A read-only wrapper over the caller's map, or null when nothing was loaded. This class never
     * writes to it.
     */
    private final Map<String, Object> initialData;
    /**
     * Holds only keys whose value differs from initialData. put removes an entry once its value
     * matches the snapshot again.
     */
    private final Map<String, Object> modifiedData;

    protected VersionedMapPersistable() {
        this(null, 0, null);
    }

    protected VersionedMapPersistable(String id, int version, Map<String, Object> initialData) {
        this.initialData = initialData == null ? null : Collections.unmodifiableMap(initialData);
        this.modifiedData = new HashMap<>();
        this.version = version;
        this.id = id;
    }

    protected final <T> T get(Column column) {
        return get(column.getKey());
    }

    /**
     * A non-null change wins. Otherwise the loaded value is returned, or null when there is no
     * snapshot or no such key.
     */
    protected final <T> T get(String key) {
        return (T) Optional2.ofNullSafe(modifiedData.get(key))
                .or(() -> initialData == null ? null : initialData.get(key)).get();
    }

    protected final int getInt(Column column) {
        return Numbers.parseIntegerOrZero(get(column));
    }

    protected final long getLong(Column column) {
        return Numbers.parseLongOrZero(get(column));
    }

    protected final boolean getBoolean(Column column) {
        return Booleans.parseBooleanOrFalse(get(column));
    }

    protected final <T> T getModifiedData(String key) {
        return (T) modifiedData.get(key);
    }

    /**
     * On the first call for a key, the current value cast to Collection is copied into a fresh
     * collection from the supplier along with the items, so the loaded collection is never
     * mutated. Later calls append to that stored collection in place and skip put's comparison
     * with the snapshot.
     */
    protected final <T> void addItems(String key, Supplier<Collection<T>> newCollectionSupplier, T... items) {
        Collection<T> values = (Collection<T>) getModifiedData(key);
        if (values == null) {
            Collection<T> newValues = newCollectionSupplier.get();
            Utils.addToCollection(newValues, Utils.castOrNull(get(key), Collection.class));
            Utils.addToCollection(newValues, items);
            put(key, newValues);
        } else {
            Utils.addToCollection(values, items);
        }
    }

    protected final <T> T putParam(Column column, Param<T> value) {
        return put(column, value.get());
    }

    protected final <T> T put(Column column, T value) {
        return put(column.getKey(), value);
    }

    protected final <T> T putResourceIds(Column column, Collection<? extends Resource> resources) {
        return (T) put(column, Utils.mapCollection(resources, Resource::getId));
    }

    /**
     * Example: with snapshot {a=1}, put(a, 2) stores 2 and returns the previous change or, if
     * there was none, 1. A following put(a, 1) drops the change and returns 1, leaving the
     * instance unmodified.
     */
    protected final <T> T put(String key, T value) {
        T existingValue = initialData == null ? null : (T) initialData.get(key);
        if (!Utils.equals(existingValue, value)) {
            return (T) Utils.supplyFirstNonNull(() -> modifiedData.put(key, value), () -> existingValue);
        } else {
            modifiedData.remove(key);
            return existingValue;
        }
    }

    protected final <R extends Resource> String putResourceId(Column column, ResourceParam<R> resource) {
        return putResourceId(column, resource.get());
    }

    protected final <R extends Resource> String putResourceId(Column column, R resource) {
        return put(column.getKey(), Resource.idOrNull(resource));
    }

    public int getVersion() {
        return version;
    }

    /**
     * Subclasses override this to declare their columns. PersistableMapping calls it on a template
     * that has a null id and no data.
     */
    protected List<Column> getColumns() {
        return null;
    }

    /**
     * Also read once from the template, into PersistableMapping.
     */
    protected List<String> getTableDbScripts() {
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * True while any key differs from the snapshot; setting a value back to its loaded value makes
     * this false again.
     */
    boolean modified() {
        return !Utils.isNullOrEmpty(modifiedData);
    }

    public static Map<String, Object> getInitialData(VersionedMapPersistable persistable) {
        return persistable.initialData;
    }

    /**
     * Read-only view that still reflects later puts.
     */
    public static Map<String, Object> getModifiedData(VersionedMapPersistable persistable) {
        return Collections.unmodifiableMap(persistable.modifiedData);
    }

    /**
     * Returns a fresh merged copy in which changed values replace loaded ones for the same key.
     */
    public static Map<String, Object> getAllData(VersionedMapPersistable persistable) {
        HashMap<String, Object> all = new HashMap<>();
        if (persistable.initialData != null) {
            all.putAll(persistable.initialData);
        }
        all.putAll(persistable.modifiedData);
        return all;
    }

    public static List<Column> getColumns(VersionedMapPersistable vMapPersistable) {
        return vMapPersistable.getColumns();
    }

    /**
     * Every subclass needs a (String, int, Map) constructor. Reflection failures, including an
     * exception thrown by that constructor, are wrapped in a RynsException.
     */
    static <VMP extends VersionedMapPersistable> VMP createVMapInstance(Class<VMP> persistableClass,
                                                                        String id,
                                                                        int version,
                                                                        Map<String, Object> initialData) {
        try {
            Constructor<VMP> constructor = persistableClass.getDeclaredConstructor(String.class, int.class, Map.class);
            return constructor.newInstance(id, version, initialData);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RynsException(e, "Constructor (String, int, Map) not found for class: %s", persistableClass);
        }
    }

    /**
     * Example: table "t" and column "a" give "CREATE UNIQUE INDEX IF NOT EXISTS unq_idx_t__a on t
     * (a)", and IF NOT EXISTS lets the script run repeatedly.
     */
    protected static String sqlUniqueIndex(String tableName, SqlColumn column) {
        String columnName = column.getColumnName();
        return String.format("CREATE UNIQUE INDEX IF NOT EXISTS unq_idx_%s__%s on %s (%s)",
                tableName, columnName, tableName, columnName);
    }

    /**
     * For example, table "t" and columns a and b give unq_idx_m_t__a_b on t (a,b). The table name
     * is part of the index name.
     */
    protected static String sqlMultiColumnUniqueIndex(String tableName, List<SqlColumn> columns) {
        String indexName = Strings.join(SqlColumn::getColumnName, columns, "_");
        String columnNames = Strings.join(SqlColumn::getColumnName, columns, ",");
        return String.format("CREATE UNIQUE INDEX IF NOT EXISTS unq_idx_m_%s__%s on %s (%s)",
                tableName, indexName, tableName, columnNames);
    }

    /**
     * Same naming without "unq_": table "t" and column "a" give idx_t__a on t (a).
     */
    protected static String sqlIndex(String tableName, SqlColumn column) {
        String columnName = column.getColumnName();
        return String.format("CREATE INDEX IF NOT EXISTS idx_%s__%s on %s (%s)",
                tableName, columnName, tableName, columnName);
    }

    /**
     * Only Updatable subclasses take part; any other persistable returns false without a call.
     */
    public static boolean update(VersionedMapPersistable vMapPersistable, ResourceExternal resourceExternal) {
        if (vMapPersistable instanceof Updatable that) {
            return that.update(resourceExternal);
        }
        return false;
    }

    /**
     * Opt-in base for persistables that take values from a ResourceExternal. Its update returns
     * false until overridden, and the static update passes that result straight back.
     */
    public static abstract class Updatable extends VersionedMapPersistable {

        public Updatable() {
        }

        public Updatable(String id, int version, Map<String, Object> initialData) {
            super(id, version, initialData);
        }

        protected boolean update(ResourceExternal resourceExternal) {
            return false;
        }
    }

}
