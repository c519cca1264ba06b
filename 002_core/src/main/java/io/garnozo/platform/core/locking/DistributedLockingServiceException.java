/*
 * Failure type for lock operations; it passes a message format and its arguments through to
 * RynsException.
 */
package io.garnozo.platform.core.locking;

import io.garnozo.platform.core.exception.RynsException;

public class DistributedLockingServiceException extends RynsException {

    public DistributedLockingServiceException(String message, Object... args) {
        super(message, args);
    }
}
