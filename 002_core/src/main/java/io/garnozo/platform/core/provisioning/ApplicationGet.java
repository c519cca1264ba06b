/*
 * Input for fetching applications, either by a single id or by a query filter; its result type is
 * a collection of Application. The Buildable stores both values as params.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.buildable.Param;
import io.garnozo.platform.core.buildable.StringParam;
import io.garnozo.platform.core.ioh.Input;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.query.QueryFilter;

import java.util.Collection;

public interface ApplicationGet
{
    /**
     * The result is always a collection, so a lookup by id also yields a collection rather than a
     * single application.
     */
    interface In 
        extends Input<Collection<Application>>
    {
        InputType<In> TYPE = InputType.of(In.class);

        @Override
        default InputType<In> getInputType()
        {
            return TYPE;
        }

        /**
         * Both getId() and getFilter() are exposed; nothing in this interface makes them
         * exclusive, so it is up to the handler which one wins when both are set.
         */
        String getId();

        QueryFilter<Application> getFilter();

        class Buildable
            extends AbstractBuildable
            implements In
        {
            public final StringParam id = new StringParam(this);

            /**
             * Raw filter values are parsed by Application.QUERY_FILTER_PARAM_CONFIG, not by the
             * similar config in ProvisioningApplication.
             */
            public final Param<QueryFilter<Application>> filter = new Param<>(this, Application.QUERY_FILTER_PARAM_CONFIG);

            @Override
            public String getId()
            {
                return id.get();
            }

            @Override
            public QueryFilter<Application> getFilter()
            {
                return filter.get();
            }
        }
    }
}
