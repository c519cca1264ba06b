/*
 * Handles ProvisioningResourceTypeCreate requests by storing a new provisioning resource type and
 * returning it in the response body.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.provisioning.ProvisioningResourceType;
import io.garnozo.platform.core.provisioning.ProvisioningResourceTypeCreate;
import io.garnozo.platform.core.request.RequestContext;

@HandlerBinding(ProvisioningResourceTypeCreate.In.class)
public class ProvisioningResourceTypeHandler implements SimpleHandler<ProvisioningResourceTypeCreate.In, ProvisioningResourceType> {

    @Override
    public void doValidate(RequestContext rc, ProvisioningResourceTypeCreate.In in, Output.Buildable<ProvisioningResourceType> out) {

    }

    @Override
    public void doProcess(RequestContext rc, ProvisioningResourceTypeCreate.In in, Output.Buildable<ProvisioningResourceType> res) {
        // The persistable takes its slug from the request. A null result from saveIt sets a
        // failure code and returns before the body is set, so the body is only ever the saved
        // object.
        ProvisioningResourceTypePersistable persisted = PersistenceService.saveIt(rc, new ProvisioningResourceTypePersistable(in));
        if (persisted == null) {
            res.addFailureResponseCode(rc, in);
            return;
        }
        res.body.set(persisted);
        res.addSuccessResponseCode(rc, in);
    }

}
