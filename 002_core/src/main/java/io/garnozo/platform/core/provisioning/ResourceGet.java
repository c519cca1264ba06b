/*
 * Input for fetching a collection of external resources, chosen by a query filter and a resource
 * id, as part of a provisioning request. Values are set on the Buildable's params and read back
 * through the getters.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.resource.ResourceExternal;

import java.util.Collection;

/**
 * Get a collection of resources.
 */
public interface ResourceGet
{
    interface In
        extends ProvisioningService.In<Collection<ResourceExternal>>,
                ProvisioningRequest
    {
        InputType<In> TYPE = InputType.of(In.class);
        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        /**
         * Uses the raw QueryFilter type, whereas ResourceGetOut declares QueryFilter<?> for its
         * filter.
         */
        QueryFilter getFilter();
        String      getResourceId();

        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            public final Param<QueryFilter> filter     = new Param<>(this);
            /**
             * StringParam holds the id as a String, which matches the getter's return type.
             */
            public final StringParam        resourceId = new StringParam(this);

            @Override
            public QueryFilter getFilter()
            {
                return this.filter.get();
            }

            @Override
            public String getResourceId()
            {
                return this.resourceId.get();
            }
        }
    }
}
