/*
 * Answers resource-type queries in one of three modes: a single type by id, the types matching a
 * filter, or all types. doValidate rejects a request that sets both id and filter. doProcess
 * checks id first, then filter, and otherwise lists everything with a null filter. It always
 * reports success, even when nothing matched.
 */
package io.garnozo.platform.core.impl.resource;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.resource.ResourceTypeGet;
import io.garnozo.platform.core.resource.ResourceTypeManager;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@HandlerBinding(service = "default", value = ResourceTypeGet.In.class)
public class ResourceTypeGetHandler implements SimpleHandler<ResourceTypeGet.In, Collection<ResourceType>> {

    @Override
    public void doValidate(RequestContext rc, ResourceTypeGet.In in, Output.Buildable<Collection<ResourceType>> out) {
        // Only the case where both are set is rejected; a request with neither is valid and lists
        // every type.
        if (in.filter.get() != null && !Strings.isNullOrEmpty(in.id.get())) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.REQUIRED_ONLY_ONE_FIELD, "id or filter");
        }
    }

    @Override
    public void doProcess(RequestContext rc, ResourceTypeGet.In in, Output.Buildable<Collection<ResourceType>> out) {
        final ResourceTypeManager manager = ResourceTypeManager.get(rc);
        final Collection<ResourceType> resources;

        if (!Utils.isNullOrEmpty(in.id.get())) {
            final ResourceType resource = manager.getResource(rc, in.id.get());
            // An unknown id gives an empty immutable list and still succeeds, instead of recording
            // a failure.
            resources = ((resource == null) ? List.of() : List.of(resource));
        } else if (in.filter.get() != null) {
            resources = manager.getAll(rc, in.filter.get());
        } else {
            // With no id and no filter, a null filter is passed and the result is whatever getAll
            // returns for it.
            resources = manager.getAll(rc, null);
        }

        out.body.set(resources);
        out.addSuccessResponseCode(rc, in);
    }

}
