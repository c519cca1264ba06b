/*
 * Takes one application through create, lookup by slug, rename and lookup by id, handing each
 * input straight to InputHandler under the same request context. The lookup by slug must find
 * exactly the created application. The update rewrites the name and sets the same slug again. The
 * final read by id must show the new name with the slug unchanged.
 */
package io.garnozo.platform.core.impl.application;

import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.application.ApplicationCreate;
import io.garnozo.platform.core.application.ApplicationGet;
import io.garnozo.platform.core.application.ApplicationUpdate;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * An application made by ApplicationCreate is found by ApplicationGet and renamed by
 * ApplicationUpdate, through the program's ApplicationManager and persistence.
 */
class ApplicationCreateUpdateTest {

    @Test
    void createGetBySlugUpdateNameAndReadBack() {
        StartedProgram.start();
        RequestContext rc = SimpleRequestContext.nc();
        ApplicationCreate.In create = new ApplicationCreate.In();
        create.name.set("Test App");
        create.slug.set("test_app");
        Output<Application> created = InputHandler.handle(rc, create);
        // On failure the loggable response codes become the message, showing why the create was
        // refused.
        assertTrue(Output.isSuccess(created), Output.loggableResponseCodes(created));

        ApplicationGet.In bySlug = new ApplicationGet.In();
        // An EQUAL filter on the slug field, so only an application whose slug is exactly
        // "test_app" is returned.
        bySlug.filter.set(FilterOps.EQUAL.queryFilter(Application.FIELDS.slug(), "test_app"));
        Collection<Application> found = InputHandler.handle(rc, bySlug).getBody();
        // Exactly one match is expected. A second application with this slug in the same program
        // would fail here.
        assertEquals(1, found.size());
        Application app = found.iterator().next();
        assertEquals(created.getBody().getId(), app.getId());

        ApplicationUpdate.In update = new ApplicationUpdate.In();
        update.application.set(app);
        update.name.set("Renamed App");
        // The slug is set again to its current value, so only the name changes.
        update.slug.set("test_app");
        Output<Application> updated = InputHandler.handle(rc, update);
        assertTrue(Output.isSuccess(updated), Output.loggableResponseCodes(updated));

        ApplicationGet.In byId = new ApplicationGet.In();
        byId.id.set(app.getId());
        Collection<Application> readBack = InputHandler.handle(rc, byId).getBody();
        // Reading by id must return one application, and its name must be the new one, proving the
        // update was stored.
        assertEquals(List.of("Renamed App"), readBack.stream().map(Application::getName).toList());
        assertEquals("test_app", readBack.iterator().next().getSlug());
    }
}
