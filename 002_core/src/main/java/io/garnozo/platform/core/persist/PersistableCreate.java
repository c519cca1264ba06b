/*
 * Holds the input for creating a persisted resource: the target resource type, the data in
 * external resource form and a free-text comment. The type and data line up with the arguments of
 * PersistenceService.createNewResource.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceExternalMap;
import io.garnozo.platform.core.resource.ResourceParam;
import io.garnozo.platform.core.resource.ResourceType;

public interface PersistableCreate {
    public static class In extends AbstractBuildable implements Input<Persistable> {
        public static final InputType<In> TYPE = InputType.of(In.class);

        /**
         * The resource type is resolved with the PC_RESOURCE_TYPE_BY_ID config, not the plain
         * ResourceParam constructor.
         */
        public final ResourceParam<ResourceType> resourceType = new ResourceParam<>(this, ResourceType.PC_RESOURCE_TYPE_BY_ID);
        /**
         * Data is parsed with ResourceExternalMap.PARAM_CONFIG, the same config
         * PersistableUpdate.In.data uses.
         */
        public final Param<ResourceExternal> data = new Param<>(this, ResourceExternalMap.PARAM_CONFIG);
        public final StringParam comment = new StringParam(this);

        @Override
        public InputType<In> getInputType() {
            return TYPE;
        }
    }
}
