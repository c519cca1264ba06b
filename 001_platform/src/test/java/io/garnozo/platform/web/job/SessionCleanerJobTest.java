package io.garnozo.platform.web.job;

import io.garnozo.platform.common.AdminRoutesTest;
import io.garnozo.platform.common.init.StartedProgram;
import io.garnozo.platform.core.authentication.UserSession;
import io.garnozo.platform.core.impl.authentication.InMemorySessions;
import io.garnozo.platform.core.impl.job.Jobs;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.request.SimpleRequestContext;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A system admin (the gateway's client credentials of the test settings) queues one run of
 * LOCAL_SESSION_CLEANER with POST /shared_web/jobs/schedule-once; the started program's job server
 * runs it: an ended user session is purged, an active one stays. A login while the sessions are
 * walked breaks nothing.
 */
class SessionCleanerJobTest {

    @Test
    void purgesAnEndedSessionAndKeepsAnActiveOne() throws Exception {
        StartedProgram.start();
        RequestContext rc = SimpleRequestContext.nc();
        UserSession ended = InMemorySessions.open(rc);
        UserSession active = InMemorySessions.open(rc);
        InMemorySessions.end(rc, ended);
        // A session is active only after the millisecond it was created in.
        Thread.sleep(5);

        HttpResponse<String> queued = AdminRoutesTest.post(AdminRoutesTest.request("jobs/schedule-once", true), "application/x-www-form-urlencoded",
                "job=" + AdminRoutesTest.enc(Jobs.LOCAL_SESSION_CLEANER.getId()) + "&delayMs=0");
        assertEquals(200, queued.statusCode(), queued.body());
        assertTrue(queued.body().contains("JobScheduleOnce is successful"), queued.body());
        // The job server has one thread, so this runs after the queued job.
        CountDownLatch ran = new CountDownLatch(1);
        JobServerImpl.get().scheduleJob(ran::countDown, 0L);
        assertTrue(ran.await(30, TimeUnit.SECONDS));

        assertFalse(InMemorySessions.ids(rc).contains(ended.getId()));
        assertTrue(InMemorySessions.ids(rc).contains(active.getId()));
    }

    @Test
    void takesALoginWhileTheSessionsAreWalked() {
        StartedProgram.start();
        RequestContext rc = SimpleRequestContext.nc();
        InMemorySessions.open(rc);
        InMemorySessions.open(rc);
        // The cleaner walks the in-memory sessions while a login adds one.
        Iterator<String> ids = InMemorySessions.ids(rc).iterator();
        ids.next();
        UserSession added = InMemorySessions.open(rc);
        assertDoesNotThrow(() -> ids.forEachRemaining(id -> { }));
        assertTrue(InMemorySessions.ids(rc).contains(added.getId()));
    }

    @Test
    void refusesAMissingJobANegativeDelayAndAnAnonymousCaller() throws Exception {
        StartedProgram.start();
        HttpResponse<String> invalid = AdminRoutesTest.post(AdminRoutesTest.request("jobs/schedule-once", true), "application/x-www-form-urlencoded", "delayMs=-1");
        assertTrue(invalid.body().contains("Missing required field(s) job"), invalid.body());
        assertTrue(invalid.body().contains("Invalid params: delayms"), invalid.body());

        // The route answers HTML, so an anonymous caller is sent to the login page.
        HttpResponse<String> anonymous = AdminRoutesTest.post(AdminRoutesTest.request("jobs/schedule-once", false), "application/x-www-form-urlencoded", "job=1&delayMs=0");
        assertEquals(302, anonymous.statusCode());
        assertTrue(anonymous.headers().firstValue("Location").orElse("").contains("/authentication/login"));
    }
}
