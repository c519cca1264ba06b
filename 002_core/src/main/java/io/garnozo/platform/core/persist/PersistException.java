/*
 * Exception for persistence errors; each constructor passes its arguments unchanged to the
 * matching RynsException constructor, so that base class handles message formatting.
 */
package io.garnozo.platform.core.persist;

import io.garnozo.platform.core.exception.RynsException;

public class PersistException extends RynsException {

    public PersistException(String message, Object... args) {
        super(message, args);
    }

    public PersistException(Throwable cause, String message, Object... args) {
        super(cause, message, args);
    }

    public PersistException(Throwable cause) {
        super(cause);
    }
}
