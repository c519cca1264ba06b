/*
 * Buildable base that stores a provisioning request's application, schema and environment as
 * resource params. It can copy these from another request and render them for logging.
 * ActivationCreate.In.Buildable extends it.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.buildable.AbstractBuildable;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.logging.Loggable;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.resource.ResourceParam;

public class ProvisioningRequestBuildable
    extends AbstractBuildable
    implements ProvisioningRequest, Loggable
{
    /**
     * Each param takes a lookup config, so the param can resolve the resource from an id; schema
     * also accepts a slug.
     */
    public final ResourceParam<Application> application = new ResourceParam<>(this, Application.PC_APPLICATION_BY_ID);

    public final ResourceParam<Schema> schema = new ResourceParam<>(this, Schema.PC_SCHEMA_BY_ID_OR_SLUG);

    public final ResourceParam<Environment> environment = new ResourceParam<>(this, Environment.PC_ENVIRONMENT_BY_ID);

    @Override
    public Schema getSchema()
    {
        return schema.get();
    }

    @Override
    public Application getApplication()
    {
        return application.get();
    }

    @Override
    public Environment getEnvironment()
    {
        return environment.get();
    }

    /**
     * Overwrites all three params with the other request's values, including nulls.
     */
    public void fromOther(ProvisioningRequest other)
    {
        application.set(other.getApplication());
        schema.set(other.getSchema());
        environment.set(other.getEnvironment());
    }

    @Override
    public String toLogString()
    {
        // Formats through Logger.logSafeFormat, passing the params themselves rather than the
        // resolved resources.
        return Logger.logSafeFormat("app: %s, schema: %s, environment: %s", application, schema, environment);
    }
}
