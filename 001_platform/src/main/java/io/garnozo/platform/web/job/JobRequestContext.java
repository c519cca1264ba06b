/*
 * Builds the request context for running a job outside any incoming request: it binds the given
 * action, uses no tenant, and draws request counters prefixed "j" from one counter shared by all
 * builders.
 */
package io.garnozo.platform.web.job;

import io.garnozo.platform.core.action.Action;
import io.garnozo.platform.core.impl.environment.Tenants;
import io.garnozo.platform.core.request.BaseRequestContext;
import io.garnozo.platform.core.request.RequestContext;

import java.util.concurrent.atomic.AtomicInteger;

public class JobRequestContext extends BaseRequestContext implements RequestContext {

    JobRequestContext(Action action) {
        super(new JobRequestContext.Builder()
                .setAction(action)
                .setTenant(Tenants.Enum.NONE));
    }

    private static class Builder extends BaseRequestContext.Builder<JobRequestContext.Builder> {

        @Override
        protected JobRequestContext.Builder thisBuilder() {
            return this;
        }

        private static final AtomicInteger REQUEST_COUNTER = new AtomicInteger();

        /**
         * Each call takes the next value of the shared atomic counter, e.g. "j1" then "j2", even
         * when several threads call it at once.
         */
        protected String getRequestCounter() {
            return "j" + REQUEST_COUNTER.incrementAndGet();
        }

    }
}
