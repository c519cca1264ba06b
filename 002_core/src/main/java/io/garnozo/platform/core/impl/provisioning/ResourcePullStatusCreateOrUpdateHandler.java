/*
 * Validation requires only the activation. Processing looks up the activation's current status
 * through ResourcePullStatusManager, reuses it if it is a ResourcePullStatusPersistable, or else
 * builds a new one from the input. It then stamps the pull time and data, saves the result with
 * PersistenceService, and returns the saved object as the body with a success code.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.provisioning.ResourcePullStatus;
import io.garnozo.platform.core.provisioning.ResourcePullStatusCreateOrUpdate;
import io.garnozo.platform.core.provisioning.ResourcePullStatusManager;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Optional2;
import io.garnozo.platform.core.util.Utils;

/**
 * Handles ResourcePullStatusCreateOrUpdate requests: the activation's pull status is stamped with
 * the pull time and data, and created when it has none yet.
 */
@HandlerBinding(service = "default", value = ResourcePullStatusCreateOrUpdate.In.class)
public class ResourcePullStatusCreateOrUpdateHandler implements SimpleHandler<ResourcePullStatusCreateOrUpdate.In, ResourcePullStatus> {

    @Override
    public void doValidate(RequestContext rc, ResourcePullStatusCreateOrUpdate.In in, Output.Buildable<ResourcePullStatus> response) {
        // doProcess passes the activation straight to the manager and to the constructor, so a
        // missing one is reported here.
        if (Utils.isAnyNull(in.activation.get())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "activation");
        }
    }

    @Override
    public void doProcess(RequestContext rc, ResourcePullStatusCreateOrUpdate.In in, Output.Buildable<ResourcePullStatus> out) {
        // The status the last pull saved is reused, otherwise a new one is made.
        final ResourcePullStatus existing = ResourcePullStatusManager.get(rc).getResourcePullStatus(rc, in.activation.get());
        // A null status, or one of another ResourcePullStatus type, yields an empty optional, so a
        // new persistable is built and saved instead of being updated.
        final ResourcePullStatusPersistable persisted = Optional2.ofNullSafeCast(existing, ResourcePullStatusPersistable.class)
                .or(() -> new ResourcePullStatusPersistable(in))
                .accept(p -> p.pulledNow(rc, in))
                .map(p -> PersistenceService.saveIt(rc, p))
                .get();
        out.body.set(persisted);
        out.addSuccessResponseCode(rc, in);
    }
}
