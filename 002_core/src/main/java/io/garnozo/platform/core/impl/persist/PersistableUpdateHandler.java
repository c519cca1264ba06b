/*
 * Handles PersistableUpdate requests for the default service. Validation requires a resource, data
 * and a comment. Processing applies the data to the resource, attaches the comment for the update
 * audit and saves the result. The three checks run independently, so a single request can report
 * every missing field at once.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.impl.persist.sql.UpdateAuditPersistable;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.logging.Logger;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.PersistableUpdate;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

@HandlerBinding(service = "default", value = PersistableUpdate.In.class)
public class PersistableUpdateHandler implements SimpleHandler<PersistableUpdate.In, Persistable> {

    private static final Logger LOGGER = Logger.getLogger(PersistableUpdateHandler.class);

    @Override
    public void doValidate(RequestContext rc, PersistableUpdate.In in, Output.Buildable<Persistable> out) {
        if (Utils.isNullOrEmpty(in.resource)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "persistable");
        }
        if (Utils.isNullOrEmpty(in.data)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "data");
        }
        if (Strings.isNullOrEmpty(in.comment)) {
            out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "comment");
        }
    }

    @Override
    public void doProcess(RequestContext rc, PersistableUpdate.In in, Output.Buildable<Persistable> out) {
        PersistenceService ps = PersistenceService.get(rc);
        // The .get() calls rely on validation having rejected empty inputs. updateResource returns
        // the persistable with the data applied, not yet saved.
        Persistable persistable = ps.updateResource(rc, in.resource.get(), in.data.get());
        // The comment is put on rc before saveIt, so it is already present when the save runs.
        UpdateAuditPersistable.putComment(rc, in.comment.get());
        Persistable persisted = PersistenceService.saveIt(rc, persistable);
        // A null result from saveIt is reported as a failure, and the body is left unset.
        if (persisted != null) {
            out.body.set(persisted);
            out.addSuccessResponseCode(rc, in);
        } else {
            out.addFailureResponseCode(rc, in);
        }
    }
}
