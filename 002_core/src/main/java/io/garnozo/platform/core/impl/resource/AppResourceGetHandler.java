/*
 * Answers a request for the resources of one resource type. doValidate flags a missing
 * resourceType. doProcess asks ResourceService for that type's manager and, if it has an optional
 * JSON query filter, parses it against the manager's fields. It then puts the manager's matching
 * resources in the output body and marks success. If the type has no manager, it records a failure
 * that names the type.
 */
package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.AppResourceGet;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceService;
import io.garnozo.platform.core.util.Strings;

import java.util.Collection;

@HandlerBinding(service = "default", value = AppResourceGet.In.class)
public class AppResourceGetHandler implements SimpleHandler<AppResourceGet.In, Collection<Resource>> {

    @Override
    public void doValidate(RequestContext rc, AppResourceGet.In in, Output.Buildable<Collection<Resource>> out) {
        if (in.getResourceType() == null) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "resourceType");
        }
    }

    @Override
    public void doProcess(RequestContext rc, AppResourceGet.In in, Output.Buildable<Collection<Resource>> out) {
        // The manager is looked up per request, and an unknown type gives a null manager, which
        // the else branch reports as a failure rather than an exception.
        final ResourceManager<? extends Resource> manager = (ResourceManager<? extends Resource>) ResourceService.get(rc).getResourceManager(rc, in.getResourceType());
        if (manager != null) {
            // A null or empty filter string is not parsed and a null filter goes to getAll;
            // otherwise the field names in the JSON are resolved against manager.getFields().
            final QueryFilter queryFilter = Strings.isNullOrEmpty(in.getQueryFilter()) ? null :
                    SimpleQueryFilter.fromJson(rc, in.getQueryFilter(), manager.getFields());
            // The manager's wildcard element type is widened by cast so the result fits the
            // handler's Collection<Resource> output.
            final Collection<Resource> resources = (Collection<Resource>) manager.getAll(rc, queryFilter);
            out.body.set(resources);
            out.addSuccessResponseCode(rc, in);
        } else {
            out.addFailureResponseCode(rc, in, "No resource manager found for type: " + in.getResourceType());
        }
    }
}
