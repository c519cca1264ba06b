/*
 * Declares no members, so implementing it requires nothing.
 */
package io.garnozo.platform.core.logging;

public interface LoggerFactory {
}
