package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.query.QueryFilter;

import java.util.Collection;

public interface ResourceTypeGet
{

    /**
     * Input whose result is a collection of resource types, selected by id or by filter.
     */
    public static class In extends AbstractBuildable implements Input<Collection<ResourceType>>
    {

        public static final InputType<In> TYPE = InputType.of(In.class);


        @Override
        public InputType<In> getInputType()
        {
            return TYPE;
        }


        public final StringParam id = new StringParam(this);

        public final Param<QueryFilter<ResourceType>> filter = new Param<>(this);

    }

}
