/*
 * Declares the platform's built-in job routes as interface constants, each tying a request input
 * class to an action. Every route is built with the REQ_JOB_ROUTES type and a numeric instance id,
 * then passed through ALL.add, which returns it so the constant holds the same route.
 * JobRouteManagerImpl later serves the collected ALL list as a repository.
 */
package io.garnozo.platform.core.impl.request.job;

import io.garnozo.platform.core.authentication.AuthenticationSessionClean;
import io.garnozo.platform.core.impl.action.Actions;
import io.garnozo.platform.core.impl.persist.DbMigrationRunner;
import io.garnozo.platform.core.impl.resource.ResourceTypes;
import io.garnozo.platform.core.job.DoSomething;
import io.garnozo.platform.core.provisioning.ResourcePull;
import io.garnozo.platform.core.request.job.JobRoute;
import io.garnozo.platform.core.resource.ResourceType;
import io.garnozo.platform.core.util.ListCollector;

public interface JobRoutes {

    ResourceType RT = ResourceTypes.REQ_JOB_ROUTES;

    /**
     * Filled in declaration order as the constants below initialise; a new route needs to be added
     * here to be served.
     */
    ListCollector<JobRoute> ALL = new ListCollector<>();

    /**
     * Instance ids "1" to "4" are distinct; a new route should take an unused id.
     */
    JobRoute LOCAL_AUTHENTICATIONS_CLEANUP = ALL.add(
            JobRouteImpl.builder(RT, "1")
                    .setRequestClass(AuthenticationSessionClean.In.class)
                    .setAction(Actions.LOCAL_SESSION_CLEANER)
                    .build()
    );

    JobRoute DB_MIGRATION_RUN = ALL.add(
            JobRouteImpl.builder(RT, "2")
                    .setRequestClass(DbMigrationRunner.In.class)
                    .setAction(Actions.DB_MIGRATION_RUNNER)
                    .build()
    );

    JobRoute RESOURCE_PULL = ALL.add(
            JobRouteImpl.builder(RT, "3")
                    .setRequestClass(ResourcePull.In.Buildable.class)
                    .setAction(Actions.RESOURCE_PULL_JOB)
                    .build()
    );

    /**
     * The only route registered with the two-argument add, passing true; the other three use the
     * one-argument form.
     */
    JobRoute DO_SOMETHING = ALL.add(
            JobRouteImpl.builder(RT, "4")
                    .setRequestClass(DoSomething.In.class)
                    .setAction(Actions.DO_SOMETHING)
                    .build(),
            true
    );

}
