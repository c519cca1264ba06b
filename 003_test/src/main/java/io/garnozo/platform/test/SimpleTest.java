/*
 * Base for tests that need only a case with a context, and no handler, service or manager.
 */
package io.garnozo.platform.test;

public class SimpleTest extends BaseTest {

    protected static class TestCase extends BaseTestCase {
        public TestCase() {}
    }
}
