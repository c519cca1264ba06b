/*
 * Holds per-instance provisioning parameters, resolving the enabled activation once and reusing it
 * on later calls.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.provisioning.ProvisioningRequest;
import io.garnozo.platform.core.provisioning.ProvisioningResourceProvider;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.SupplyOnce;

public class ProvisioningParams {
    /**
     * The activation is empty until the first call to getActivation.
     */
    private final SupplyOnce.Lazy<Activation> activation;


    public ProvisioningParams() {
        this.activation = SupplyOnce.withLazySupplier();
    }


    /**
     * The first call decides the result: later calls return the cached activation, whatever rc or
     * request they pass.
     */
    public Activation getActivation(RequestContext rc, ProvisioningRequest in) {
        // The lazy holder is read without a supplier first, so ActivationManager is consulted only
        // while nothing is held.
        Activation act = this.activation.get();
        if (act == null) {
            // Resolve the enabled activation on first use and cache it
            return this.activation.get(
                    () -> ActivationManager.get(rc).getEnabledActivation(rc, in)
            );
        } else {
            return act;
        }
    }


    public ProvisioningResourceProvider getResourceProvider(RequestContext rc, ProvisioningRequest in) {
        return null;
    }
}
