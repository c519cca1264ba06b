/*
 * Supplies the persistable class behind resource mappings and looks up the mapping for a given
 * provisioning resource within an activation's application. findOne is used here but not defined
 * in this class.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ProvisioningResource;
import io.garnozo.platform.core.provisioning.ResourceMapping;
import io.garnozo.platform.core.provisioning.ResourceMappingManager;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.SimpleQueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceManagerBinding;

@ResourceManagerBinding(service = "default", value = ResourceMappingManager.class)
public class ResourceMappingManagerImpl implements ResourceMappingManager {

    @Override
    public Class<ResourceMappingPersistable> getPersistableClass() {
        return ResourceMappingPersistable.class;
    }

    @Override
    public ResourceMapping getMapping(RequestContext rc, ProvisioningResource resource, Activation activation) {
        // Both arguments are dereferenced, so a null resource or activation throws
        // NullPointerException. The key here is resource id plus application id, unlike the create
        // and update handlers, which key on application id plus external id.
        return findOne(rc, SimpleQueryFilter.queryFilter(ResourceMapping.FIELDS.resourceId(), FilterOps.EQUAL, resource.getId())
                .and(SimpleQueryFilter.queryFilter(ResourceMapping.FIELDS.applicationId(), FilterOps.EQUAL, activation.getApplicationId())));
    }
}
