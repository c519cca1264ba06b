/*
 * Gives service tests a case holding a spy of a service, either passed in or built by a function
 * from the case's own context. The service and spyService.get() are the same spied object.
 */
package io.garnozo.platform.test;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.service.Service;

import java.util.function.Function;

public abstract class BaseServiceTest extends BaseTest {

    protected static class TestCase<S extends Service> extends BaseTestCase {
        public final S service;
        public final Spy<S> spyService;

        public TestCase(S service) {
            spyService = Spy.of(service);
            this.service = spyService.get();
        }

        public TestCase(Function<RequestContext, Service> bindingGetter) {
            // The cast is unchecked, so the getter must return an S.
            spyService = Spy.of((S) bindingGetter.apply(rc));
            this.service = spyService.get();
        }
    }
}
