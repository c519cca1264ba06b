/*
 * Standalone request context built without a parent, whose top-level counters come from one static
 * counter as s1, s2 and so on.
 */
package io.garnozo.platform.core.request;

import io.garnozo.platform.core.environment.Tenant;
import io.garnozo.platform.core.environment.TenantManager;
import io.garnozo.platform.core.impl.environment.Tenants;

import java.util.concurrent.atomic.AtomicInteger;

public class SimpleRequestContext extends BaseRequestContext {

    /**
     * Built when the class loads, so it takes counter s1; its origin id NONE makes its request id
     * end in |s1|NONE.
     */
    public static final SimpleRequestContext NC = new SimpleRequestContext(
            new Builder()
                    .setTenant(Tenants.Enum.NONE)
                    .setRequestId("NONE"));

    public static SimpleRequestContext nc() {
        return new SimpleRequestContext(
                new Builder().setTenant(Tenants.Enum.NONE));
    }

    private SimpleRequestContext(final Builder builder) {
        super(builder);
    }

    /**
     * Resolves the tenant by name with NC as the lookup context, then builds a fresh context for
     * that tenant.
     */
    public static SimpleRequestContext withTenant(String tenantName) {
        Tenant tenant = TenantManager.get(NC).getTenant(NC, tenantName);
        return new SimpleRequestContext(new Builder().setTenant(tenant));
    }

    private static class Builder extends BaseRequestContext.Builder<Builder> {

        @Override
        protected Builder thisBuilder() {
            return this;
        }

        /**
         * Shared by all builders; incrementAndGet makes the first value 1.
         */
        private static final AtomicInteger REQUEST_COUNTER = new AtomicInteger();

        @Override
        protected String getRequestCounter() {
            return "s" + REQUEST_COUNTER.incrementAndGet();
        }
    }
}
