package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;

import java.util.Collection;

public interface ResourceView
{

    /**
     * Input whose result is the resources with one id, or of one type that match a JSON filter.
     */
    public static class In extends AbstractBuildable implements Input<Collection<Resource>>
    {

        public static final InputType<In> TYPE = InputType.of(In.class);


        @Override
        public InputType<In> getInputType()
        {
            return TYPE;
        }


        public final StringParam id = new StringParam(this);

        public final StringParam resourceType = new StringParam(this);

        public final StringParam filter = new StringParam(this);

    }

}
