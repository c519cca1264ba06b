/*
 * Common triple of application, schema and environment identifying the scope of a provisioning
 * request.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.environment.Environment;

public interface ProvisioningRequest
{
    Application getApplication();

    Schema getSchema();

    Environment getEnvironment();
}
