/*
 * Resource that reports which application and database node identifiers an app node holds.
 */
package io.garnozo.platform.core.environment;

import io.garnozo.platform.core.resource.Resource;

public interface AppNode extends Resource {
    String getApplicationId();
    String getDbNodeId();
}
