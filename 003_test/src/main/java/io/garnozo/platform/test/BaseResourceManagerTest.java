/*
 * Gives resource manager tests a case that holds a Mockito spy of the given manager, so real
 * methods run while calls can be stubbed or verified.
 */
package io.garnozo.platform.test;

import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceManager;

import org.mockito.Mockito;

public abstract class BaseResourceManagerTest extends BaseTest {

    protected static class TestCase<RM extends ResourceManager<? extends Resource>> extends BaseTestCase {
        public final RM manager;

        public TestCase(RM manager) {
            this.manager = Mockito.spy(manager);
        }
    }
}
