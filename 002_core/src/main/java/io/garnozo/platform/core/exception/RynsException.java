/*
 * Unchecked exception that gives every instance its own random correlation id and builds its
 * message with Logger.logSafeFormat from a template and arguments.
 */
package io.garnozo.platform.core.exception;

import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.util.Strings;
import lombok.Getter;

public class RynsException extends RuntimeException{
    @Getter
    private final String correlationId = Strings.randomUUID();

    public RynsException(String message, Object... args){
        this(null, message, args);
    }

    public RynsException(Throwable cause, String message, Object... args) {
        super(Logger.logSafeFormat(message, args), cause);
    }

    /**
     * Skips message formatting and leaves the message to RuntimeException's handling of the cause.
     */
    public RynsException(Throwable cause) {
        super(cause);
    }
}
