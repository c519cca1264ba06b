/*
 * Creates and saves a new persistable from a resource type and a data map, attaching a required
 * comment through UpdateAuditPersistable.
 */
package io.garnozo.platform.core.impl.persist;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.impl.persist.sql.UpdateAuditPersistable;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SimpleHandler;
import io.garnozo.platform.core.persist.Persistable;
import io.garnozo.platform.core.persist.PersistableCreate;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Strings;
import io.garnozo.platform.core.util.Utils;

@HandlerBinding(service = "default", value = PersistableCreate.In.class)
public class PersistableCreateHandler implements SimpleHandler<PersistableCreate.In, Persistable> {

  @Override
  public void doValidate(RequestContext rc, PersistableCreate.In in, Output.Buildable<Persistable> out){
    // Each field is checked on its own, so a request missing all three gets three missing-field
    // codes.
    if (Utils.isNullOrEmpty(in.resourceType)) {
      out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "resourceType");
    }
    if (Utils.isNullOrEmpty(in.data)) {
      out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "data");
    }
    if (Strings.isNullOrEmpty(in.comment)){
      out.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "comment");
    }
  }

  @Override
  public void doProcess(RequestContext rc, PersistableCreate.In in, Output.Buildable<Persistable> out){
    PersistenceService ps = PersistenceService.get(rc);
    // Built from the requested type and data, then saved separately below.
    final Persistable persistable = ps
        .createNewResource(rc, in.resourceType.get(), in.data.get());
    // The comment goes to UpdateAuditPersistable through rc, not onto the persistable, and is set
    // before saveIt runs.
    UpdateAuditPersistable.putComment(rc, in.comment.get());
    final Persistable persisted = PersistenceService.saveIt(rc, persistable);
    // A null from saveIt gives a failure code and no body; otherwise the body is the saved object
    // returned by saveIt, not the one first created.
    if (persisted != null) {
      out.body.set(persisted);
      out.addSuccessResponseCode(rc, in);
    } else {
      out.addFailureResponseCode(rc, in);
    }
  }
}
