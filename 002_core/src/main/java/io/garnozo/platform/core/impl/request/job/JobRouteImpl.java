/*
 * A route for jobs with no state of its own beyond RouteImpl, created only through builder()
 * because both constructors are private.
 */
package io.garnozo.platform.core.impl.request.job;

import io.garnozo.platform.core.impl.request.RouteImpl;
import io.garnozo.platform.core.request.job.JobRoute;
import io.garnozo.platform.core.resource.ResourceType;

public class JobRouteImpl extends RouteImpl implements JobRoute {

    public static Builder builder(final ResourceType resourceType, final String instanceId) {
        return new Builder(resourceType, instanceId);
    }

    private JobRouteImpl(final JobRouteImpl.Builder builder) {
        super(builder);
    }

    public static class Builder extends RouteImpl.Builder<Builder, JobRoute> {

        /**
         * The only construction path is JobRouteImpl.builder, which fixes the resource type and
         * instance id before the request class and action are set.
         */
        private Builder(final ResourceType resourceType, final String instanceId) {
            super(resourceType, instanceId);
        }

        @Override
        public JobRouteImpl build() {
            return new JobRouteImpl(this);
        }

        @Override
        protected Builder thisBuilder() {
            return this;
        }

    }

}
