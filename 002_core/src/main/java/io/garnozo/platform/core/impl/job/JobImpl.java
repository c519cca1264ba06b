/*
 * Immutable job resource made by a nested builder. The builder collects the enabled flag, a route
 * id, timing values, request and authentication data, and an execution mode, then build copies
 * them into final fields. The enabled flag is the only value worked out during construction: an
 * explicit setEnabled wins, and otherwise it comes from application configuration keyed by the
 * job's id. Request data and authentication data have package-private getters, which
 * JobManagerImpl reads. The route is kept only as an id, which JobManagerImpl resolves through
 * JobRouteManager.
 */
package io.garnozo.platform.core.impl.job;

import io.garnozo.platform.core.authentication.AuthenticationData;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.impl.resource.JavaResource;
import io.garnozo.platform.core.job.Job;
import io.garnozo.platform.core.request.RequestData;
import io.garnozo.platform.core.request.job.JobRoute;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.Utils;

public class JobImpl extends JavaResource implements Job {
    private final boolean enabled;
    private final String jobRequestMappingId;
    /**
     * Both timing values stay null if their builder setters are never called. The code shown here
     * applies no default to them.
     */
    private final Long scheduledFixedRateMillis;
    private final Long initialDelayMillis;
    private final RequestData requestData;
    private final AuthenticationData authenticationData;
    /**
     * Stored as a string. Jobs sets it from the name() of a JobManager.ExecutionMode constant.
     */
    private final String executionMode;

    private JobImpl(Builder builder) {
        super(builder);
        // Utils.orElseGet receives the builder's Boolean, the job id and a fallback function. The
        // fallback appends ".enabled" to the id, so an id "x" reads key "x.enabled" with default
        // false. getId() already works here because super(builder) has run.
        this.enabled = Utils.orElseGet(builder.enabled, getId(), id -> AppConfig.getBoolean(id + ".enabled", false).get());
        this.jobRequestMappingId = builder.jobRequestMappingId;
        this.scheduledFixedRateMillis = builder.scheduledFixedRateMillis;
        this.initialDelayMillis = builder.initialDelayMillis;
        this.requestData = builder.requestData;
        this.authenticationData = builder.authenticationData;
        this.executionMode = builder.executionMode;
    }

    public static Builder builder(ResourceType resourceType, String instanceId) {
        return new Builder(resourceType, instanceId);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public String getJobRequestMappingId() {
        return this.jobRequestMappingId;
    }

    @Override
    public Long getScheduledFixedRateMillis() {
        return scheduledFixedRateMillis;
    }

    @Override
    public Long getInitialDelayMillis() {
        return initialDelayMillis;
    }

    /**
     * This getter is package-private, so only code in this package, such as JobManagerImpl, reads
     * the request data.
     */
    RequestData getRequestData() {
        return requestData;
    }

    /**
     * Package-private for the same reason as getRequestData.
     */
    AuthenticationData getAuthenticationData() {
        return authenticationData;
    }

    @Override
    public String getExecutionMode() {
        return executionMode;
    }

    public static class Builder extends JavaResource.Builder {
        /**
         * A Boolean, not a boolean, so that "never set" (null) can be told apart from false. Only
         * null sends the constructor to configuration.
         */
        private Boolean enabled;
        private String jobRequestMappingId;
        private Long scheduledFixedRateMillis;
        private Long initialDelayMillis;
        private RequestData requestData;
        private AuthenticationData authenticationData;
        private String executionMode;

        private Builder(ResourceType resourceType, String instanceId) {
            super(resourceType, instanceId);
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setScheduledFixedRateMillis(Long scheduledFixedRateMillis) {
            this.scheduledFixedRateMillis = scheduledFixedRateMillis;
            return this;
        }

        public Builder setExecutionMode(String executionMode) {
            this.executionMode = executionMode;
            return this;
        }

        /**
         * Keeps only the route's id, taken with Resource.idOrNull. The route object itself is not
         * kept.
         */
        public Builder setJobRequestMapping(JobRoute jobRequestMapping) {
            this.jobRequestMappingId = Resource.idOrNull(jobRequestMapping);
            return this;
        }

        public Builder setInitialDelayMillis(Long initialDelayMillis) {
            this.initialDelayMillis = initialDelayMillis;
            return this;
        }

        public Builder setRequestData(RequestData requestData) {
            this.requestData = requestData;
            return this;
        }

        public Builder setAuthenticationData(AuthenticationData authenticationData) {
            this.authenticationData = authenticationData;
            return this;
        }

        /**
         * Each call makes a new JobImpl from the builder's current values. If enabled was never
         * set, each call reads configuration again.
         */
        @Override
        public JobImpl build() {
            return new JobImpl(this);
        }
    }
}
