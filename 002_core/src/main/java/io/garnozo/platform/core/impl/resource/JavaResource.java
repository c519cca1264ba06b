/*
 * Gives Java-defined resources an id and registers every instance in a static registry as it is
 * constructed. The registry holds one Type entry per resource type id. Each entry records the
 * first concrete class registered for that type and every instance keyed by its full id. Both
 * constructors set the id first and then call addResource. addResource throws RynsException when a
 * different class registers under the same type, or when a different instance reuses an id. The
 * Builder path takes the type and instance id from the builder and creates the type entry on first
 * use.
 */
package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.buildable.IBuild;
import io.garnozo.platform.core.exception.RynsException;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.JsonUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class JavaResource implements Resource {
    private final String id;

    private static class Type {
        /**
         * A single static map is shared by all resource types, and computeIfAbsent in getOrNewType
         * keeps it to one Type object per type id even when registrations run concurrently.
         */
        private static final Map<String, JavaResource.Type> values = new ConcurrentHashMap<>();
        private final String resourceType;
        private final Map<String, JavaResource> allResources;
        /**
         * Written once by the first instance registered for this type; later registrations only
         * compare against it.
         */
        private Class<? extends JavaResource> resourceClass;

        private Type(String resourceType) {
            this.resourceType = resourceType;
            this.allResources = new ConcurrentHashMap<>();
        }

        private String newId(String instanceId) {
            return ResourceId.of(resourceType, instanceId).getId();
        }

        private void addResource(JavaResource javaResource) {
            Class<? extends JavaResource> resourceClass = javaResource.getClass();
            // Example: if two different subclasses both register under the same resource type, the
            // second one fails here before its id is examined.
            if (!resourceClass.equals(getOrSetResourceClass(resourceClass))) {
                throw new RynsException("Duplicate java resources for Type: %s Old: %s  New: %s", resourceType, this.resourceClass, resourceClass);
            }
            // putIfAbsent keeps the first instance stored under an id, so registering the same
            // object again, or one equal to it, is accepted silently.
            JavaResource existing = allResources.putIfAbsent(javaResource.id, javaResource);
            if (existing != null && !existing.equals(javaResource)) {
                ResourceId existingId = ResourceId.of(existing.id);
                throw new RynsException("Duplicate java resources for id(%s - %s$%s ) resources  %s <-> %s", existing.id
                        , existingId.getResourceTypeId(), existingId.getInstanceId(), jsonString(existing), jsonString(javaResource));
            }
        }

        /**
         * A failure to serialize falls back to the exception message, so the duplicate-id error is
         * still thrown with both sides described.
         */
        static String jsonString(JavaResource resource) {
            try {
                return JsonUtils.toJsonString(resource);
            } catch (RuntimeException ex) {
                return ex.getMessage();
            }
        }

        /**
         * The unsynchronized null check skips the lock once the class is set. setJavaClass checks
         * again under the lock, so the class that stays is the first one to get there.
         */
        private Class<? extends JavaResource> getOrSetResourceClass(Class<? extends JavaResource> resourceClass) {
            if (this.resourceClass == null) {
                setJavaClass(resourceClass);
            }
            return this.resourceClass;
        }

        private synchronized void setJavaClass(Class<? extends JavaResource> resourceClass) {
            if (this.resourceClass == null) {
                this.resourceClass = resourceClass;
            }
        }

        public static JavaResource.Type getType(ResourceType resourceType) {
            return values.get(resourceType.getId());
        }

        private static JavaResource.Type getOrNewType(ResourceType resourceType) {
            return values.computeIfAbsent(resourceType.getId(), JavaResource.Type::new);
        }
    }

    /**
     * The full id is built by ResourceId.of from this type's id and the given instance id, joined
     * by the separator.
     */
    public JavaResource(Type type, String id) {
        this.id = type.newId(id);
        type.addResource(this);
    }

    @Override
    public String getId() {
        return id;
    }


    /**
     * On the Builder path the full id comes from resourceType.getResourceId(instanceId), and the
     * type's registry entry is created if it is not there yet.
     */
    public JavaResource(Builder builder) {
        this.id = builder.getResourceId();
        JavaResource.Type.getOrNewType(builder.resourceType).addResource(this);
    }

    @Override
    public String toString() {
        return getId();
    }

    /**
     * Carries the resource type and instance id needed by the JavaResource(Builder) constructor,
     * while subclasses add their own fields and implement build().
     */
    protected static abstract class Builder<T> implements IBuild<T> {
        protected final ResourceType resourceType;
        protected final String instanceId;

        protected Builder(ResourceType resourceType, String instanceId) {
            this.resourceType = resourceType;
            this.instanceId = instanceId;
        }

        private String getResourceId() {
            return resourceType.getResourceId(instanceId);
        }
    }


}
