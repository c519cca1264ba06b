/*
 * Resource that fetches external resources for an activation. It returns a pair of the converted
 * external resources and a second untyped value. It has no query fields of its own beyond those of
 * Resource.
 */
package io.garnozo.platform.core.provisioning;

import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.util.Tuple2;

import java.util.Collection;

public interface OutboundTransporter 
    extends Resource
{
    Fields.I FIELDS = new Fields.I();

    /**
     * The first element is the external resources; the second is typed Object, so callers must
     * cast it to whatever their transporter produces.
     */
    Tuple2<Collection<ResourceExternal>, Object> getExternalResources(RequestContext rc, Activation activation, String systemResourcePath);

    interface Fields<Q extends OutboundTransporter>
        extends Resource.Fields<Q>
    {
        class I implements Fields<OutboundTransporter>
        {
            private I() { }
        }
    }
}
