/*
 * Input that creates or updates the ResourcePullStatus for an activation, with the new state
 * passed as a ResourceExternal. Unlike most inputs here, In is a class extending AbstractBuildable
 * directly; it exposes its params as public fields without getters and names its type constant
 * REQUEST_TYPE.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceParam;

/**
 * Create or update a pull status, which contains state across external service
 * pulls.
 */
public interface ResourcePullStatusCreateOrUpdate
{
    class In
        extends AbstractBuildable
        implements Input<ResourcePullStatus>
    {
        public static final InputType<In> REQUEST_TYPE = InputType.of(In.class);

        public final ResourceParam<Activation>   activation = new ResourceParam<>(this);
        public final Param<ResourceExternal> data       = new Param<>(this);

        @Override
        public InputType<In> getInputType()
        {
            return REQUEST_TYPE;
        }
    }
}
