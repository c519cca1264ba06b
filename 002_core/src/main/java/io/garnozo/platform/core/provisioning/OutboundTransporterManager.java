/*
 * Manager for outbound transporters. It is found per request through its binding key and can be
 * queried. It fetches external resources for an activation using a transporter the caller passes
 * in, rather than one it looks up.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.query.QueryableProvider;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceManager;
import io.garnozo.platform.core.resource.ResourceManagers;
import io.garnozo.platform.core.util.BindingType;
import io.garnozo.platform.core.util.Tuple2;

import java.util.Collection;

public interface OutboundTransporterManager
    extends ResourceManager<OutboundTransporter>, QueryableProvider<OutboundTransporter>
{
    /**
     * Registration key used by get(rc).
     */
    BindingType<OutboundTransporterManager> BINDING_TYPE = BindingType.of(OutboundTransporterManager.class);

    static OutboundTransporterManager get(RequestContext rc)
    {
        return ResourceManagers.get(rc, BINDING_TYPE);
    }

    /**
     * Returns the same pair shape as OutboundTransporter.getExternalResources, with external
     * resources first and an untyped value second.
     */
    Tuple2<Collection<ResourceExternal>, Object> getExternalResources(RequestContext rc, Activation activation, String systemResourcePath, OutboundTransporter outTransporter);
}
