/*
 * Static helpers that parse a resource id string with ResourceId and return either its instance
 * part or its resource type part, from either a Resource or the raw id.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.impl.resource.ResourceId;
import io.garnozo.platform.core.util.Optional2;

public interface ResourceUtils {

  static String getInstanceId(Resource resource) {
    return Optional2.ofNullSafe(resource).map(Resource::getId).map(ResourceId::of).map(ResourceId::getInstanceId).get();
  }

  static String getInstanceId(String id) {
    // Has no null check, unlike getResourceTypeId(String), which returns null for a null id.
    return ResourceId.of(id).getInstanceId();
  }

  static String getResourceTypeId(Resource resource) {
    return Optional2.ofNullSafe(resource).map(r -> getResourceTypeId(r.getId())).get();
  }

  static String getResourceTypeId(String id) {
    return id == null ? null : ResourceId.of(id).getResourceTypeId();
  }
}
