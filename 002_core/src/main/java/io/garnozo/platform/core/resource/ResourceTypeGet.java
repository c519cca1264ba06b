package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.ParamConfig;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.query.SimpleQueryFilter;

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

        // A filter sent as text is parsed as JSON, e.g. {"l":"id","o":"EQUAL","rv":"1$1.2.1"}.
        public final Param<QueryFilter<ResourceType>> filter = new Param<>(this, new ParamConfig.Builder<QueryFilter<ResourceType>>()
                .setParser((c, o) -> (QueryFilter<ResourceType>) SimpleQueryFilter.fromJson(c, String.valueOf(o), ResourceType.FIELDS))
                .build());

    }

}
