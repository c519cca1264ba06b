/*
 * Service, resolved per request context, that maps resources and resource ids to their resource
 * type and manager, fetches any resource by id, and issues new ids for a resource type.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;
import io.garnozo.platform.core.service.ServiceType;
import io.garnozo.platform.core.service.Services;

public interface ResourceService extends Service
{

    public static final ServiceType<ResourceService> BINDING_TYPE = ServiceType.of(ResourceService.class);


    public static ResourceService get(RequestContext rc)
    {
        return Services.get(rc, BINDING_TYPE);
    }


    /**
     * The manager comes from the resource's id alone: the id gives the type and the type gives the
     * manager; a null resource passes a null id on.
     */
    public default ResourceManager<? extends Resource> getResourceManager(RequestContext rc, Resource resource)
    {
        return getResourceManager(rc, getResourceType(rc, Resource.idOrNull(resource)));
    }

    public ResourceManager<? extends Resource> getResourceManager(RequestContext rc, ResourceType resourceType);


    /**
     * Like getResourceManager, uses only the resource's id, and passes null for a null resource.
     */
    public default ResourceType getResourceType(RequestContext rc, Resource resource)
    {
        return getResourceType(rc, Resource.idOrNull(resource));
    }

    public ResourceType getResourceType(RequestContext rc, String resourceId);


    public Resource getResourceById(RequestContext rc, String id);

    public String nextId(RequestContext rc, ResourceType resourceType, String assignmentId);

}
