/*
 * One bulk response entry with location, method, bulk id, status and version.
 */
package io.garnozo.platform.core.provisioning;

public interface BulkResult {
    String getLocation();
    String getMethod();
    String getBulkId();
    String getStatus();
    String getVersion();
}
