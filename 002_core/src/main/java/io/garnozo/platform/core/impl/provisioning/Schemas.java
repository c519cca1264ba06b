/*
 * Shared constants for provisioning schemas: their resource type and the collector whose schemas
 * SchemaManagerImpl serves through a value repository.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.provisioning.Schema;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

public
interface Schemas {

    ResourceType RT = ResourceTypes.PROV_SCHEMAS;
    ListCollector<Schema> ALL = new ListCollector<>();

}
