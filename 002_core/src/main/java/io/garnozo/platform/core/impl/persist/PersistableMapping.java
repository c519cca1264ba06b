/*
 * Derives the table metadata the SQL layer needs for one persistable class. The name and binding
 * type come from the class's PersistableBinding annotation. The columns and table scripts come
 * from a template instance built with a null id, version 0 and no data. The columns feed cached
 * INSERT and UPDATE fragments, and the binding type is resolved to a ResourceType through the
 * request context's ResourceTypeManager. Table names are qualified per request with the tenant's
 * database name, and ids are converted to and from the "<resourceTypeId>$<id>" form.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.impl.persist.sql.SqlColumn;
import io.garnozo.platform.core.impl.persist.sql.UpdateAuditPersistable;
import io.garnozo.platform.core.impl.resource.ResourceId;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.PersistableBinding;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.resource.ResourceTypeManager;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Tuple2;
import io.garnozo.platform.core.util.Utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PersistableMapping {

    private static final String HISTORY_TABLE_SUFFIX = "_h";

    private final Class<? extends VersionedMapPersistable> persistableClass;
    private final List<SqlColumn> sqlColumns;
    private final List<String> tableDbScripts;
    private final Tuple2<String, String> insertQueryPlaceHolders;
    private final String updateQueryPlaceHolders;
    private final String name;
    private final String bindingType;
    private final ResourceType resourceType;
    private final boolean needTransactionId;

    /**
     * Builds the mapping with SimpleRequestContext.NC, as PersistableMappings does while scanning
     * annotated classes outside any request.
     */
    public static PersistableMapping of(Class<? extends VersionedMapPersistable> persistableClass) {
        return of(SimpleRequestContext.NC, persistableClass);
    }

    static PersistableMapping of(RequestContext rc, Class<? extends VersionedMapPersistable> persistableClass) {
        PersistableBinding binding = persistableClass.getAnnotation(PersistableBinding.class);
        if (binding == null) {
            throw new RynsException("No Binding: %s added for class: %s", PersistableBinding.class, persistableClass);
        }
        return new PersistableMapping(rc, persistableClass, binding);
    }

    private PersistableMapping(RequestContext rc,
                               Class<? extends VersionedMapPersistable> persistableClass,
                               PersistableBinding persistableBinding) {
        this.persistableClass = persistableClass;
        // The template exists only so the instance methods getColumns and getTableDbScripts can be
        // called. It needs the (String, int, Map) constructor, otherwise createVMapInstance
        // throws.
        VersionedMapPersistable template = VersionedMapPersistable.createVMapInstance(persistableClass, null, 0, null);
        if (template == null) {
            throw new RynsException("Unable to create persistable instance for class: %s", persistableClass);
        }
        // Columns are narrowed to SqlColumn by Utils.filteredList and wrapped read-only. When that
        // yields null the list is empty, and both placeholder fragments become empty strings.
        this.sqlColumns = Optional2.ofNullSafe(Utils.filteredList(SqlColumn.class, VersionedMapPersistable.getColumns(template)))
                .map(Collections::unmodifiableList)
                .orElseGet(Collections::emptyList);
        this.insertQueryPlaceHolders = insertQueryPlaceHolders(sqlColumns);
        this.updateQueryPlaceHolders = updateQueryPlaceHolders(sqlColumns);
        this.tableDbScripts = template.getTableDbScripts();

        Optional2<PersistableBinding> binding = Optional2.ofNullSafe(persistableBinding);
        this.name = validateName(binding);
        this.bindingType = binding.map(PersistableMapping::getBindingType).get();
        // An empty binding type skips the direct lookup. resourceType may still end up null, and
        // PersistableMappings then logs a warning and does not register this mapping.
        ResourceType resourceType = Strings.isNullOrEmpty(bindingType) ? null : ResourceTypeManager.get(rc).getByName(rc, bindingType);
        if (resourceType == null) {
            // ResourceTypes registers persistables through pH(), under "<class name>.placeholder".
            resourceType = ResourceTypeManager.get(rc).getByName(rc, bindingType + ".placeholder");
        }
        this.resourceType = resourceType;
        // Only the exact UpdateAuditPersistable class is exempt. Subclasses compare unequal and
        // still need a transaction id.
        this.needTransactionId = !UpdateAuditPersistable.class.equals(this.persistableClass);
    }

    public String getBindingType() {
        return bindingType;
    }

    /**
     * The Persistable interface itself acts as the "not set" value of type(). Any other class
     * yields its fully qualified name, otherwise the free-form typeName() is used.
     */
    public static String getBindingType(PersistableBinding binding) {
        Class<? extends Persistable> cls = binding.type();
        if (!Persistable.class.equals(cls)) {
            return cls.getName();
        }
        return binding.typeName();
    }

    /**
     * Accepts names of 1 to 63 characters. Null, empty or longer names throw, and the message
     * includes the offending binding.
     */
    private static String validateName(Optional2<PersistableBinding> binding) {
        String name = binding.map(PersistableBinding::name).get();
        if (Utils.isNullOrEmpty(name) || name.length() > 63) {
            throw new RynsException("Invalid Binding name: %s for binding: %s", name, binding.get());
        }
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Qualifies like getTableName and appends "_h", e.g. database "db" and name "orders" give
     * "db.orders_h". rc must be non-null here because its tenant is read directly.
     */
    public String getHistoryTableName(RequestContext rc) {
        String databaseName = rc.getTenant().getDatabaseName();
        if (Utils.isNullOrEmpty(databaseName)) {
            return name + HISTORY_TABLE_SUFFIX;
        }
        return databaseName + "." + name + HISTORY_TABLE_SUFFIX;
    }

    /**
     * Needs resourceType to have been resolved, which holds for every mapping PersistableMappings
     * registers.
     */
    public String getResourceTypeId() {
        return resourceType.getResourceTypeId();
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    /**
     * An empty database name gives the bare name, otherwise the result is "database.name", e.g.
     * "db.orders".
     */
    public String getTableName(RequestContext rc) {
        String databaseName = Optional2.ofNullSafe(rc)
                .map(c -> rc.getTenant().getDatabaseName())
                .get();
        return Utils.isNullOrEmpty(databaseName)
                ? name
                : databaseName + "." + name;
    }

    public List<SqlColumn> getSqlColumns() {
        return sqlColumns;
    }

    public List<String> getTableDbScripts() {
        return tableDbScripts;
    }

    public Tuple2<String, String> getInsertQueryPlaceHolders() {
        return insertQueryPlaceHolders;
    }

    public String getUpdateQueryPlaceHolders() {
        return updateQueryPlaceHolders;
    }

    public Class<? extends VersionedMapPersistable> getPersistableClass() {
        return persistableClass;
    }

    /**
     * Example: resource type id "rt" and id "42" give "rt$42".
     */
    public String getInstanceId(String id) {
        return getResourceTypeId() + "$" + id;
    }

    /**
     * Returns the instance part only when the parsed resource type id equals this mapping's. A
     * null or empty argument, or one from another resource type, gives null.
     */
    public String getId(String instanceId) {
        if (!Strings.isNullOrEmpty(instanceId)) {
            ResourceId resourceId = ResourceId.of(instanceId);
            if (resourceType.getResourceTypeId().equals(resourceId.getResourceTypeId())) {
                return resourceId.getInstanceId();
            }
        }
        return null;
    }

    /**
     * Each column adds a leading comma so the fragments can follow columns already fixed in the
     * statement. Columns a and b give (", a, b", ", ?, ?"), and no columns give two empty strings.
     */
    private static Tuple2<String, String> insertQueryPlaceHolders(List<SqlColumn> sqlColumns) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (SqlColumn column : sqlColumns) {
            names.append(", ").append(column.getColumnName());
            values.append(", ?");
        }
        return new Tuple2<>(names.toString(), values.toString());
    }

    /**
     * Uses the same leading-comma form for SET clauses: columns a and b give ", a = ?, b = ?".
     */
    private static String updateQueryPlaceHolders(List<SqlColumn> sqlColumns) {
        StringBuilder names = new StringBuilder();
        for (SqlColumn column : sqlColumns) {
            names.append(", ").append(column.getColumnName()).append(" = ?");
        }
        return names.toString();
    }

    /**
     * The cast is unchecked, so a caller choosing a P other than the mapped class gets a
     * ClassCastException at its own call site.
     */
    public <P extends VersionedMapPersistable> P newVMapPersistable(String id, int version, Map<String, Object> initialData) {
        return (P) VersionedMapPersistable.createVMapInstance(persistableClass, id, version, initialData);
    }

    public boolean needTransactionId() {
        return needTransactionId;
    }

}
