/*
 * Exception for refused access; the no-argument constructor passes a null message and no format
 * arguments.
 */
package io.garnozo.platform.core.authorization;

import io.garnozo.platform.core.exception.RynsException;

public class AccessDeniedException extends RynsException {
	public AccessDeniedException() {
		this(null);
	}

	public AccessDeniedException(String message, Object... args) {
		super(message, args);
	}

}
