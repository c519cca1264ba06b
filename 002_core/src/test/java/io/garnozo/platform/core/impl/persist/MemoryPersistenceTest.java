package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.impl.persist.memory.MemoryPersistenceServiceImpl;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.SimpleRequestContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class MemoryPersistenceTest {
    static {
        // settings: persist_memory.properties; each test class runs in its own JVM
        System.setProperty("io.garnozo.platform.init.app.name", "persist_memory");
    }

    @Test
    void savesGetsUpdatesAndQueries() {
        assertInstanceOf(MemoryPersistenceServiceImpl.class, PersistenceService.get(SimpleRequestContext.nc()));
        PersistenceRoundTrip.run(SimpleRequestContext.nc());
    }
}
