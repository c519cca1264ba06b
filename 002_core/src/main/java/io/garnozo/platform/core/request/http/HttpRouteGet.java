/*
 * Defines the input for fetching HTTP routes by id or by query filter, and the shape of each
 * returned mapping: methods, path, content types and a list of field maps.
 */
package io.garnozo.platform.core.request.http;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.query.QueryFilter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface HttpRouteGet
{

    public static class In extends AbstractBuildable implements Input<Collection<HttpRouteGet.Mapping>>
    {

        /**
         * Type key for this input; every instance reports it from getInputType.
         */
        public static final InputType<In> TYPE = InputType.of(In.class);


        @Override
        public InputType<In> getInputType()
        {
            return TYPE;
        }


        public final StringParam id = new StringParam(this);

        /**
         * Typed route filter, given alongside the plain id param.
         */
        public final Param<QueryFilter<HttpRoute>> filter = new Param<>(this);

    }


    public interface Mapping
    {

        Collection<String> getMethods();

        String getPath();

        Collection<String> getContentTypes();

        List<Map<String, String>> getFields();

    }

}
