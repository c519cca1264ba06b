/*
 * Holds the input for updating an existing persisted resource: the target resource, the new data
 * in external form and a comment. The resource and data line up with the arguments of
 * PersistenceService.updateResource.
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

public interface PersistableUpdate {
    public static class In extends AbstractBuildable implements Input<Persistable> {
        public static final InputType<In> TYPE = InputType.of(In.class);

        /**
         * The target is resolved with Persistable.PARAM_CONFIG_BY_ID, which looks the value up
         * through ResourceService and narrows it to Persistable.
         */
        public final ResourceParam<Persistable> resource = new ResourceParam<>(this, Persistable.PARAM_CONFIG_BY_ID);
        public final Param<ResourceExternal> data = new Param<>(this, ResourceExternalMap.PARAM_CONFIG);
        public final StringParam comment = new StringParam(this);

        @Override
        public InputType<In> getInputType() {
            return TYPE;
        }
    }
}
