/*
 * Lookup and helper contract for Activation resources. It can find the one enabled activation for
 * an application, schema and environment. It resolves the provider, application, schema and
 * transporter an activation refers to, builds outbound URLs, and derives external metadata from a
 * response payload. Callers fetch the implementation per request through get(rc).
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.application.Application;
import io.garnozo.platform.core.environment.Environment;
import io.garnozo.platform.core.query.QueryableProvider;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;

public interface ActivationManager 
    extends ResourceManager<Activation>, QueryableProvider<Activation>
{
    /**
     * Key under which the manager implementation is registered and then found by get(rc).
     */
    BindingType<ActivationManager> BINDING = BindingType.of(ActivationManager.class);

    static ActivationManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING);
    }

    /**
     * Convenience overload that unpacks the request's application, schema and environment and
     * delegates to the four-argument form, so both forms always agree.
     */
    default Activation getEnabledActivation(RequestContext rc, ProvisioningRequest in)
    {
        return getEnabledActivation(rc, in.getApplication(), in.getSchema(), in.getEnvironment());
    }

    Activation getEnabledActivation(RequestContext rc, Application application, Schema schema, Environment environment);

    ProvisioningResourceProvider getResourceProvider(RequestContext rc, Activation activation);

    Application getApplication(RequestContext rc, Activation activation);

    Schema getSchema(RequestContext rc, Activation activation);

    OutboundTransporter getOutBoundTransporter(RequestContext rc, Activation activation);

    /**
     * The systemResourcePath argument names the resource path on the remote side;
     * HttpOutboundTransporter.getUrl takes the same three inputs.
     */
    String getOutBoundUrl(RequestContext rc, Activation activation, String systemResourcePath);

    ResourceExternal getMetadataFromExtResponse(RequestContext rc, Activation activation, Object byteArray);
}
