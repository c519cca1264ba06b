/*
 * Serves ResourceView requests by finding the resource type, asking its ResourceManager for
 * resources and putting them in the output body. doValidate requires an id, or both a resource
 * type and a filter. doProcess takes the type from the id when it parses, otherwise from
 * resourceType, then gets that type's manager from ResourceTypeManager. With an id it returns that
 * one resource; without one it runs the JSON filter.
 */
package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.resource.ResourceTypeManager;
import io.garnozo.platform.core.resource.ResourceView;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Collection;
import java.util.Collections;

@HandlerBinding(service = "default", value = ResourceView.In.class)
public class ResourceViewHandler
    implements SimpleHandler<ResourceView.In, Collection<Resource>> {

  @Override
  public void doValidate(RequestContext rc, ResourceView.In in,
                         Output.Buildable<Collection<Resource>> out) {
    // A request carrying only resourceType, with no id or filter, fails here.
    if (Strings.isNullOrEmpty(in.id) && Strings.isAnyNullOrEmpty(in.filter,
                                                                 in.resourceType)) {
      out.addValidationResponseCode(rc, in,
                                    ValidationTypes.Enum.MISSING_REQUIRED_FIELD,
                                    "id or (resourceType and filter)");
    }
  }

  @Override
  public void doProcess(RequestContext rc, ResourceView.In in,
                        Output.Buildable<Collection<Resource>> out) {
    final ResourceId resourceId = ResourceId.of(in.id.get());

    ResourceTypeManager resourceTypeManager = ResourceTypeManager.get(rc);

    final String resourceTypeId;
    // A parsed id carries its own type id, so resourceType is then ignored.
    if (resourceId != null) {
      resourceTypeId = resourceId.getResourceTypeId();
    } else {
      // resourceType is itself read as a resource id, and its instance part is the type id.
      resourceTypeId =
          Optional2.of(ResourceId.of(in.resourceType.get()))
              .map(ResourceId::getInstanceId).get();
    }

    // Resource types are resources of RESOURCE_TYPE, so the type is fetched by such an id.
    final ResourceType resourceType =
        resourceTypeManager.getResource(rc, ResourceTypes.RESOURCE_TYPE.getResourceId(
            resourceTypeId));

    ResourceManager<?> manager =
        resourceTypeManager.getResourceManager(rc, resourceType);

    Collection<Resource> resources;
    if (manager != null) {
      if (Strings.isNullOrEmpty(in.id)) {
        QueryFilter queryFilter =
            Strings.isNullOrEmpty(in.filter)
            ? null
            : SimpleQueryFilter.fromJson(rc, in.filter.get(), manager.getFields());

        // A null filter, from empty input or from fromJson, fails without setting a body.
        if (queryFilter != null) {
          resources = (Collection<Resource>) manager.getAll(rc, queryFilter);
        } else {
          out.addFailureResponseCode(rc, in,
                                     "Invalid / unsupported filter");
          return;
        }
      } else {
        Resource resource = manager.getResource(rc, in.id.get());
        // singletonList accepts null, so whatever getResource returns becomes the sole element.
        resources = Collections.singletonList(resource);
      }

      out.body.set(resources);
      out.addSuccessResponseCode(rc, in);
    } else {
      // No manager for the type is reported as a validation code, not a failure.
      out.addValidationResponseCode(rc, in,
                                    ValidationTypes.Enum.NOT_FOUND,
                                    "ResourceService or ResourceManager or ResourceType");
    }
  }
}
