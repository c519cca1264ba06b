/*
 * Lists and filters the available outbound transporters, which here is one shared HTTP
 * transporter, and delegates external-resource fetches to whichever transporter the caller passes
 * in. findAll applies a QueryFilter to the fixed collection, and getAll collects findAll's stream
 * into a list.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.OutboundTransporter;
import io.garnozo.platform.core.provisioning.OutboundTransporterManager;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.ResourceExternal;
import io.garnozo.platform.core.resource.ResourceManagerBinding;
import io.garnozo.platform.core.util.Tuple2;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@ResourceManagerBinding(
        service = "default",
        value = OutboundTransporterManager.class
)
public class OutboundTransporterManagerImpl implements OutboundTransporterManager {
    private final Collection<OutboundTransporter> allTransporters;

    public OutboundTransporterManagerImpl() {
        // The collection holds exactly one element, the shared HTTP transporter instance, and
        // cannot be changed.
        this.allTransporters = Collections.singletonList(HttpOutboundTransporterImpl.get());
    }

    @Override
    public Tuple2<Collection<ResourceExternal>, Object> getExternalResources(
            RequestContext rc,
            Activation activation,
            String resourceId,
            OutboundTransporter outboundTransporter
    ) {
        // The transporter argument is used as given; it is not checked against allTransporters.
        return outboundTransporter.getExternalResources(
                rc,
                activation,
                resourceId
        );
    }

    @Override
    public Stream<OutboundTransporter> findAll(RequestContext rc, QueryFilter<OutboundTransporter> queryFilter) {
        // A fresh stream is created on each call, so the filter runs over the full collection
        // every time.
        return QueryFilter.applyFilter(
                rc,
                allTransporters.stream(),
                queryFilter
        );
    }

    @Override
    public Collection<OutboundTransporter> getAll(RequestContext rc, QueryFilter<OutboundTransporter> queryFilter) {
        // The result is a new list on each call.
        return findAll(rc, queryFilter).collect(Collectors.toList());
    }
}
