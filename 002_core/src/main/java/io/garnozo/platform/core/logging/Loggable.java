package io.garnozo.platform.core.logging;

import io.garnozo.platform.core.util.Optional2;

/**
 * A simple interface to be implemented by structures and artifacts that are intended for logging.
 */
public interface Loggable {

    static String logStringOrNull(Object obj) {
        return Optional2.ofNullSafeCast(obj, Loggable.class).map(Loggable::toLogString).get();
    }

    /**
     * @return the log string or null as indicated by the implementation
     */
    default String toLogString() {
        // Without an override, AppRequestLog.append skips the value and formatted log arguments
        // show null.
        return null;
    }
}
