/*
 * Handles a request to update an existing resource mapping. The mapping is found by the
 * activation's application id plus the given external id. It is then repointed at the given
 * provisioning resource, stamped with the updating activation, saved, and the saved copy is
 * returned. Inputs are checked the same way as on create.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ResourceMapping;
import io.garnozo.platform.core.provisioning.ResourceMappingManager;
import io.garnozo.platform.core.provisioning.ResourceMappingUpdate;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

@HandlerBinding(service = "default", value = ResourceMappingUpdate.In.class)
public class ResourceMappingUpdateHandler implements SimpleHandler<ResourceMappingUpdate.In, ResourceMapping> {

    @Override
    public void doValidate(RequestContext rc, ResourceMappingUpdate.In in, Output.Buildable<ResourceMapping> response) {
        if (Utils.isAnyNull(in.getActivation(), in.getResource(), in.getExternalResourceId())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD,
                    "activation, Resource, externalResourceId");
        }
    }

    @Override
    public void doProcess(RequestContext rc, ResourceMappingUpdate.In in, Output.Buildable<ResourceMapping> out) {
        // The lookup key includes the external id that is later written back, so this path cannot
        // change a mapping's external id. It changes only the resource and the updater.
        final QueryFilter<ResourceMapping> filter = FilterOps.EQUAL.queryFilter(ResourceMapping.FIELDS.applicationId(), in.getActivation().getApplicationId())
                .and(FilterOps.EQUAL.queryFilter(ResourceMapping.FIELDS.externalResourceId(), in.getExternalResourceId()));
        final ResourceMapping mapping = ResourceMappingManager.get(rc).findOne(rc, filter);
        // The instanceof test rejects a null result as NOT_FOUND. It also guarantees the casts
        // below succeed, because only the persistable type exposes the package-level setters.
        if (!(mapping instanceof ResourceMappingPersistable)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_FOUND, "ProvisioningResourceMapping");
            return;
        }
        updateResourceMapping(in, (ResourceMappingPersistable) mapping);
        ResourceMapping persisted = PersistenceService.get(rc).save(rc, (ResourceMappingPersistable) mapping);
        out.body.set(persisted);
        out.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));
    }

    /**
     * The existing object is mutated in place and then passed to save. setUpdatedByActivation
     * leaves applicationId and the creator untouched.
     */
    private void updateResourceMapping(ResourceMappingUpdate.In in, ResourceMappingPersistable mapping) {
        mapping.setProvisioningResource(Optional2.ofNullSafeCast(in.getResource(), ProvisioningResource.class).orNull());
        mapping.setExternalResourceId(in.getExternalResourceId());
        mapping.setUpdatedByActivation(in.getActivation());
    }
}
