/*
 * Input asking the provisioning service for external resources that are linked to resources
 * matching a query filter. The result Out pairs the ResourceExternal items with the raw response
 * object from the external system. The Buildable collects the filter and a resource id, and the
 * service reads them back through the getters.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.resource.ResourceExternal;

import java.util.Collection;

/**
 * ProvisioningService.In to get externals from the external system by linking
 * a query filter on a manageable resource to the provisioning.
 */
public interface ResourceGetOut
{
    interface In
        extends ProvisioningService.In<Out>,
                ProvisioningRequest
    {
        InputType<In> TYPE = InputType.of(In.class);
        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        QueryFilter<?> getResourceFilter();
        String         getResourceId();

        class Buildable
            extends ProvisioningRequestBuildable
            implements In
        {
            /**
             * The wildcard type allows a filter over any queryable type to be stored here.
             */
            public final Param<QueryFilter<?>> resourceFilter = new Param<>(this);
            public final StringParam           resourceId     = new StringParam(this);

            @Override
            public QueryFilter<?> getResourceFilter()
            {
                return this.resourceFilter.get();
            }

            @Override
            public String getResourceId()
            {
                return this.resourceId.get();
            }
        }
    }
    
    /**
     * Result of the call; getExternalResponse is typed as Object, so callers must cast it to
     * whatever type the handling service produced.
     */
    interface Out
    {
        Collection<ResourceExternal> getExternalResources();
        Object                       getExternalResponse();
    }

}
