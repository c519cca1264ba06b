/*
 * One bulk request entry with data, method, bulk id and path.
 */
package io.garnozo.platform.core.provisioning;

import java.util.HashMap;

public interface BulkOperation {
    HashMap<String,Object> getData();
    String getMethod();
    String getBulkId();
    String getPath();
}
