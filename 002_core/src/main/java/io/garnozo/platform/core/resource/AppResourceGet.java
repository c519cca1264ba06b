/*
 * Defines the input for listing resources of one resource type, optionally narrowed by a query
 * filter string. The Buildable form holds both values as params that the interface getters read.
 * The resource type param parses a raw id into a ResourceType for the current request.
 */
package io.garnozo.platform.core.resource;

import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.logging.Logger;

import java.util.Collection;

public interface AppResourceGet
{

    public static interface In extends Input<Collection<Resource>>
    {

        /**
         * Type key for this input; every implementation reports it from getInputType unless it
         * overrides it.
         */
        public static final InputType<AppResourceGet.In> REQUEST_TYPE = InputType.of(AppResourceGet.In.class);


        @Override
        default InputType<AppResourceGet.In> getInputType()
        {
            return REQUEST_TYPE;
        }


        ResourceType getResourceType();

        String getQueryFilter();

        public static class Buildable extends AbstractBuildable implements In
        {

            /**
             * Parsed with PC_RESOURCE_TYPE_BY_ID, so a raw id given to this param becomes the
             * ResourceType looked up for the request.
             */
            public final ResourceParam<ResourceType> resourceType = new ResourceParam<>(this, ResourceType.PC_RESOURCE_TYPE_BY_ID);

            @Override
            public ResourceType getResourceType()
            {
                return resourceType.get();
            }

            @Override
            public String toLogString()
            {
                // Only the resource type goes into the log line; the query filter text is left
                // out.
                return Logger.logSafeFormat("resourceType=%s", resourceType.get());
            }


            public final StringParam queryFilter = new StringParam(this);

            @Override
            public String getQueryFilter()
            {
                return queryFilter.get();
            }

        }

    }


}
