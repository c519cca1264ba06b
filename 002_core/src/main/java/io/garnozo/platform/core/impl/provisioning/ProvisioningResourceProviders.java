/*
 * Holds the resource type of provisioning resource providers and ALL, a shared ListCollector whose
 * contents ProvisioningResourceProviderManagerImpl exposes as a ValueRepository.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

public interface ProvisioningResourceProviders {

    ResourceType RT = ResourceTypes.PROV_RESOURCE_PROVIDERS;

    ListCollector<ProvisioningResourceProvider<?>> ALL = new ListCollector<>();

}
