/*
 * Declares the job route resource, whose query fields are only the generic Route fields, shared
 * through one FIELDS instance.
 */
package io.garnozo.platform.core.request.job;

import io.garnozo.platform.core.request.Route;

public interface JobRoute extends Route
{

    static interface Fields<Q extends JobRoute> extends Route.Fields<Q>
    {

        public static class I implements Fields<JobRoute>
        {

            private I()
            {}

        }

    }

    public static final JobRoute.Fields.I FIELDS = new JobRoute.Fields.I();


}
