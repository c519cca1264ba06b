package io.garnozo.platform.common.init;

import io.garnozo.platform.core.impl.environment.Apps;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.request.http.HttpRouteManager;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

/**
 * Resource types of the shared_web application. Their ids start with the application's instance
 * id, so they can't clash with the platform's own types.
 */
public interface ResourceTypesRsw {

    ListCollector<ResourceType> ALL = new ListCollector<>();

    ResourceType HTTP_ROUTES_RSW =
        ALL.add(ResourceTypes.type(Apps.Enum.shared_web, "8.3", HttpRoutesRsw.class, HttpRouteManager::get));
}
