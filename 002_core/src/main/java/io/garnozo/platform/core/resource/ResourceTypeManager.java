/*
 * Resolves resource types and, for each type, the ResourceManager that handles it; get returns the
 * implementation bound under BINDING_TYPE for the given request context.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.BindingType;

/**
 * Manages {@link ResourceType}s and looks up the {@link ResourceManager} responsible for a given resource type.
 *
 */
public interface ResourceTypeManager extends ResourceManager<ResourceType> {
  BindingType<ResourceTypeManager> BINDING_TYPE = BindingType.of(ResourceTypeManager.class);

  static ResourceTypeManager get(RequestContext rc) {
    return ResourceManagers.get(rc, BINDING_TYPE);
  }

  default ResourceType getByName(RequestContext rc, String name) {
    // Builds an EQUAL filter on the type's name field and returns whatever findOne yields for that
    // filter.
    return findOne(rc, FilterOps.EQUAL.queryFilter(ResourceType.FIELDS.name(), name));
  }

  ResourceManager<?> getResourceManager(RequestContext rc, ResourceType resourceType);

}
