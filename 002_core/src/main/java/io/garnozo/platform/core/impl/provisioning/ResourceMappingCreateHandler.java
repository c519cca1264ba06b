/*
 * Handles a request to create a resource mapping, which links a provisioning resource to its id in
 * an external system for one application. doValidate requires activation, resource and external
 * id. doProcess then rejects a second mapping with the same application and external id, builds a
 * new persistable and saves it. On success the saved mapping becomes the response body.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ResourceMapping;
import io.garnozo.platform.core.provisioning.ResourceMappingCreate;
import io.garnozo.platform.core.provisioning.ResourceMappingManager;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

@HandlerBinding(service = "default", value = ResourceMappingCreate.In.class)
public class ResourceMappingCreateHandler implements SimpleHandler<ResourceMappingCreate.In, ResourceMapping> {


    @Override
    public void doValidate(RequestContext rc, ResourceMappingCreate.In in, Output.Buildable<ResourceMapping> response) {
        // All three inputs are used later. The activation supplies the application id for both the
        // duplicate check and the stored row, the resource becomes the stored resource id, and
        // externalResourceId is both the lookup key and a stored value.
        if (Utils.isAnyNull(in.getActivation(), in.getResource(), in.getExternalResourceId())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD,
                    "activation, Resource, externalResourceId");
        }
    }

    @Override
    public void doProcess(RequestContext rc, ResourceMappingCreate.In in, Output.Buildable<ResourceMapping> out) {
        // The uniqueness key is application id plus external id, so one external id can be mapped
        // once per application. getActivation() is dereferenced here without a null check, relying
        // on doValidate having caught a missing activation.
        final QueryFilter<ResourceMapping> filter = FilterOps.EQUAL.queryFilter(ResourceMapping.FIELDS.applicationId(), in.getActivation().getApplicationId())
                .and(FilterOps.EQUAL.queryFilter(ResourceMapping.FIELDS.externalResourceId(), in.getExternalResourceId()));
        final ResourceMapping existing = ResourceMappingManager.get(rc).findOne(rc, filter);
        // A match ends the request with ALREADY_EXISTS, and nothing is saved.
        if (existing != null) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.ALREADY_EXISTS, "ProvisioningResourceMapping");
            return;
        }
        ResourceMappingPersistable persistable = buildResourceMapping(in);
        ResourceMapping persisted = PersistenceService.get(rc).save(rc, persistable);
        // The body is taken from what save returns rather than from the local persistable.
        out.body.set(persisted);
        out.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));
    }

    private ResourceMappingPersistable buildResourceMapping(ResourceMappingCreate.In in) {
        final ResourceMappingPersistable mapping = new ResourceMappingPersistable();
        // The input resource is narrowed to ProvisioningResource through Optional2 before it is
        // stored as the mapping's resource id.
        mapping.setProvisioningResource(Optional2.ofNullSafeCast(in.getResource(), ProvisioningResource.class).orNull());
        mapping.setExternalResourceId(in.getExternalResourceId());
        mapping.setCreatedByActivation(in.getActivation());
        return mapping;
    }
}
