/*
 * Common base for the test classes here. Its static block sets test-mode system properties when
 * the class loads. BaseTestCase gives every case its own MockableRequestContext, where mocks,
 * spies and real bindings are registered by binding type. The static helpers register canned
 * external HTTP bodies on the context's handler under a random reference id and build unique test
 * email addresses.
 */
package io.garnozo.platform.test;

import io.garnozo.platform.core.calendar.CalendarService;
import io.garnozo.platform.core.config.AppConfig;
import io.garnozo.platform.core.egress.ExternalHttpRequest;
import io.garnozo.platform.core.impl.egress.ExternalHttpRequestHandler;
import io.garnozo.platform.core.impl.persist.memory.MemoryPersistenceServiceImpl;
import io.garnozo.platform.core.impl.persist.sql.BaseSqlPersistenceService;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.InputType;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.persist.MemoryPersistenceService;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.BiBindingType;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;
import io.garnozo.platform.test.calendar.TimeTravelCalendarServiceImpl;

import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.jupiter.api.Assertions;
import org.mockito.Mockito;

abstract class BaseTest {

    /**
     * Read once at class load from the key "<package>.random.email.domain", falling back to the
     * default. Since the value starts with '@', randomTestEmail appends it straight to a UUID.
     */
    public static String TEST_EMAIL_DOMAIN = AppConfig.getString(BaseTest.class.getPackageName() + ".random.email.domain", "@test.sample.example").get();

    /**
     * Sets JVM-wide properties when the class loads, before the test class's own static fields, so
     * they are in place when Bindings and PersistenceService load and read them once.
     * putIfAbsent keeps a persistence impl chosen elsewhere and defaults to the memory one.
     */
    static {
        System.setProperty("io.garnozo.platform.init.environment.is.test.enabled", String.valueOf(true));
        System.getProperties().putIfAbsent(PersistenceService.class.getName() + ".impl", MemoryPersistenceService.class.getName());
        System.setProperty(BaseSqlPersistenceService.DATABASE_SETUP_DISABLED_PROP.getKey(), String.valueOf(true));
        System.setProperty("io.garnozo.platform.init.load.on.startup.disabled", String.valueOf(true));
    }

    /**
     * Returns a fresh context that is separate from any test case's rc.
     */
    protected MockableRequestContext newMockableRequestContext() {
        return new MockableRequestContext();
    }

    protected abstract static class BaseTestCase {
        /**
         * Because this is an instance field, bindings added in one case never reach another case.
         */
        public final MockableRequestContext rc = new MockableRequestContext();

        public MockableRequestContext context() {
            return rc;
        }

        public <I, T> I addOrGetMockBinding(BiBindingType<I, T> bindingType) {
            // The mock is of the binding's implementation class, and it is created only when the
            // context supplier is used.
            return addOrGetBinding(bindingType, () -> Mockito.mock(bindingType.getImplTypeClass()));
        }

        public <I, T> I addOrGetBinding(BiBindingType<I, T> bindingType, Supplier<I> implSupplier) {
            return rc.addOrGetBinding(bindingType, implSupplier);
        }

        public <I, T> Spy<I> addSpyBinding(BiBindingType<I, T> bindingType, Function<RequestContext, I> bindingGetter) {
            // The getter runs against rc before spying, so the real implementation can read this
            // context. addSpyBinding then fails if the context hands back something other than the
            // spy, such as an implementation stored earlier for that type.
            var bindingImpl = bindingGetter.apply(rc);
            Spy<I> spy = Spy.of(bindingImpl);
            I binding = addOrGetBinding(bindingType, spy::get);
            Assertions.assertEquals(spy.get(), binding, "unable to add spy binding for bindingType: " + bindingType);
            return spy;
        }

        public Spy<PersistenceService> addSpyMemoryPersistenceService() {
            // Each call builds a new memory persistence implementation; the raw cast bridges the
            // binding type's generics.
            return addSpyBinding((BiBindingType) PersistenceService.BINDING_TYPE, (rc) -> MemoryPersistenceServiceImpl.newImpl());
        }

        public <H extends InputHandler> Spy<H> addSpyRequestHandler(InputType reqType) {
            // The real handler for reqType is looked up in this context, spied, and bound under
            // reqType itself.
            return (Spy) Utils.castOrNull(addSpyBinding((BiBindingType) reqType, (rc) -> InputHandler.getHandler(rc, reqType)));
        }

        public Spy<TimeTravelCalendarServiceImpl> addTimeTravelCalendarService() {
            return (Spy) Utils.castOrNull(addSpyBinding((BiBindingType) CalendarService.BINDING, (rc) -> new TimeTravelCalendarServiceImpl()), Spy.class);
        }
    }

    // =========================
    // Simple Mocks
    // =========================
    // Mock External HTTP
    public static String mockExternalRequest(RequestContext rc, int httpResponseCode, String httpResponseBody) {
        // The returned random reference id selects this canned body and is later passed to
        // clearMockedExternalHttpResponse. Only the body is stored; no response code is attached.
        ExternalHttpRequestHandler extHttpRequestHandler = (ExternalHttpRequestHandler) InputHandler.getHandler(rc, ExternalHttpRequest.In.TYPE);
        Output.Buildable<ExternalHttpRequest.Out> mockResponse = new Output.Buildable<>();
        mockResponse.body.set(new ExternalHttpRequestHandler.Rs(httpResponseBody, httpResponseCode));
        mockResponse.build();
        String refId = Strings.randomUUID();
        extHttpRequestHandler.addMockResponse(refId, mockResponse.getBody());
        return refId;
    }

    public void clearMockedExternalHttpResponse(RequestContext rc, String refId) {
        ExternalHttpRequestHandler extHttpRequestHandler = (ExternalHttpRequestHandler) InputHandler.getHandler(rc, ExternalHttpRequest.In.TYPE);
        extHttpRequestHandler.clearMockResponse(refId);
    }

    public static String randomTestEmail() {
        // With the default domain this gives "<uuid>@test.sample.example".
        return Strings.randomUUID() + TEST_EMAIL_DOMAIN;
    }
}
