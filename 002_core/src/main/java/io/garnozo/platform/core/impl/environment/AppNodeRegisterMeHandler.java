/*
 * Handles the register-me request. Validation requires an application, and processing builds a
 * node for that application. Processing then registers the node as this process's current node
 * through AppNodeManagerImpl and returns it with a success code. Because the manager accepts only
 * one registration, a second request that passes validation fails during processing.
 */
package io.garnozo.platform.core.impl.environment;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.environment.AppNode;
import io.garnozo.platform.core.environment.AppNodeRegisterMe;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.init.RynsConfiguration;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Dates;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Strings;

import java.util.Date;

@HandlerBinding(service = "default", value = AppNodeRegisterMe.In.class)
public class AppNodeRegisterMeHandler implements SimpleHandler<AppNodeRegisterMe.In, AppNode> {

    @Override
    public void doValidate(RequestContext rc, AppNodeRegisterMe.In in, Output.Buildable<AppNode> out) {
        // The application is the only field checked. When it is missing, the handler adds a
        // MISSING_REQUIRED_FIELD code naming "application".
        if(in.getApplication() == null)
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "application");
    }

    @Override
    public void doProcess(RequestContext rc, AppNodeRegisterMe.In in, Output.Buildable<AppNode> out) {
        var appNode = new AppNodeImpl(rc, in.getApplication());

        // Registration runs before the body is set, so a duplicate registration throws before any
        // output is filled in.
        AppNodeManagerImpl.get().setCurrentAppNode(appNode);

        out.body.set(appNode);
        out.addSuccessResponseCode(rc, in);
    }

    private static class AppNodeImpl implements AppNode {

        private final Application application;
        private final String id;
        private final String dbNodeId;

        AppNodeImpl(RequestContext rc, Application application) {
            this.application = application;
            // An empty configured hostname is replaced by a random UUID, and Strings.tailOf then
            // cuts the result to a 5-character tail.
            String last5OfHostName = Optional2
                .ofNullSafe(RynsConfiguration.get().getHostName())
                .map(h -> Strings.isNullOrEmpty(h) ? Strings.randomUUID() : h)
                .map(5, Strings::tailOf)
                .get();
            Date now = CalendarService.get(rc).now();
            // The id is the calendar's current date as MMdd followed by the hostname tail. For
            // example, on 7 March the id starts with "0307".
            this.id = String.format("%s%s", Dates.formatOrNull("MMdd", now), last5OfHostName);
            // The database node id is taken from this request's persistence service through
            // Optional2 and fixed when the node is built.
            this.dbNodeId = Optional2
                .ofNullSafe(PersistenceService.get(rc))
                .map(rc, PersistenceService::getPersistenceNodeId)
                .get();
        }

        /**
         * Reads the id from the held application on each call rather than copying it at
         * construction.
         */
        @Override public String getApplicationId() { return application.getId(); }
        @Override public String getId() { return id; }
        @Override public String getDbNodeId() { return dbNodeId; }
    }
}
