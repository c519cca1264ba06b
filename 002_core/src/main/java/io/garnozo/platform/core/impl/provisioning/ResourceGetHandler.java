/*
 * Handles ResourceGet requests. After the shared provisioning checks, it finds the enabled
 * activation and its resource provider and queries the provider's resources. It then converts each
 * one into an external map through ProvisioningService. The request supplies both the query filter
 * and the schema used in the conversion.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProviderManager;
import io.garnozo.platform.core.provisioning.ProvisioningService;
import io.garnozo.platform.core.provisioning.ResourceGet;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

@HandlerBinding(service = "default", value = ResourceGet.In.class)
public class ResourceGetHandler implements SteppableHandler<ResourceGet.In, Collection<ResourceExternal>> {
    /**
     * Only the shared provisioning check is listed, so doValidations is not run through these
     * steps.
     */
    final List<HandlerStep<ResourceGet.In, Collection<ResourceExternal>>> validationSteps = List.of(
            ProvisioningUtils::checkProvisioningParams
    );

    final List<HandlerStep<ResourceGet.In, Collection<ResourceExternal>>> processingSteps = List.of(
            this::doProcess
    );
    @Override
    public Collection<HandlerStep<ResourceGet.In, Collection<ResourceExternal>>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<ResourceGet.In, Collection<ResourceExternal>>> getProcessingSteps() {
        return processingSteps;
    }

    public void doValidations(RequestContext rc, ResourceGet.In in, Output.Buildable<Collection<ResourceExternal>> response) {

    }

    public void doProcess(RequestContext rc, ResourceGet.In in, Output.Buildable<Collection<ResourceExternal>> response) {
        ActivationManager activationManager = ActivationManager.get(rc);
        // The activation is looked up again by application, schema and environment rather than
        // reused from validation.
        Activation activation = activationManager.getEnabledActivation(rc, in.getApplication(), in.getSchema(), in.getEnvironment());
        ProvisioningResourceProvider resourceProvider = activationManager.getResourceProvider(rc, activation);
        Stream<ProvisioningResource> provisioningResources =
                ProvisioningResourceProviderManager.get(rc)
                        .getProvisioningResources(rc, resourceProvider, queryFilter(in), activation);
        // Elements can be null for resources whose schema gives no attributes.
        Collection<ResourceExternal> externalResources =
                ProvisioningService.get(rc).convertToExternalResources(rc, provisioningResources, in);
        response.body.set(externalResources);
        response.addSuccessResponseCode(rc, in);
    }

    /**
     * A non-empty resource id takes precedence: it becomes an equality filter on the id field and
     * replaces the request's filter. Otherwise the request filter is passed on as it is, possibly
     * null.
     */
    private QueryFilter queryFilter(ResourceGet.In in) {
        if(!Utils.isNullOrEmpty(in.getResourceId()))
            return FilterOps.EQUAL.queryFilter(ProvisioningResource.FIELDS.id(), in.getResourceId());

        return in.getFilter();
    }
}
