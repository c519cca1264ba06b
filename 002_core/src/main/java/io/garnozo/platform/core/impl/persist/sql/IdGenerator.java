/*
 * Generates ids for SQL persistables from a single counter that every mapping and node id share,
 * starting at 1 in each process.
 */
package io.garnozo.platform.core.impl.persist.sql;

import io.garnozo.platform.core.impl.persist.PersistableMapping;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds ids from the db node id and a counter, padded with random chars, hex encoded.
 */
class IdGenerator {
    private static final Logger LOGGER = Logger.getLogger(IdGenerator.class);
    static final IdGenerator SINGLETON = new IdGenerator();
    private final AtomicInteger counter = new AtomicInteger(0);
    private static final int ID_LENGTH = 16;

    private IdGenerator() {
    }

    String nextId(RequestContext rc, PersistableMapping mapping, String nodeId) {
        String dbNextId = Integer.toHexString(counter());
        StringBuilder nextId = new StringBuilder(nodeId + "." + dbNextId);
        // Node "7" with counter 26 gives "7.1a". The dot makes it 5 chars, and 11 trailing UUID
        // chars fill it to 16. A prefix already at 16 or more gets no padding.
        if (nextId.length() < ID_LENGTH) {
            nextId.append(".");
        }
        if (nextId.length() < ID_LENGTH) {
            nextId.append(Strings.tailOf(Strings.randomUUID(), ID_LENGTH - nextId.length()));
        }
        LOGGER.trace(rc, "Next ID %s generated for mapping: %s", nextId, mapping.getName());
        return Strings.toHexString(nextId.toString());
    }
    private synchronized int counter() { return counter.incrementAndGet(); }
}
