/*
 * Buildable parameter holding a resource; the one-argument constructor passes a null config to
 * Param.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.buildable.Buildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.ParamConfig;

public class ResourceParam<T extends Resource> extends Param<T>
{

    public ResourceParam(Buildable buildable)
    {
        this(buildable, null);
    }

    public ResourceParam(Buildable buildable, ParamConfig<T> paramConfig)
    {
        super(buildable, paramConfig);
    }

}
