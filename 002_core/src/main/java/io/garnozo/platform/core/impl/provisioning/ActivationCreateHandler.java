/*
 * Handles ActivationCreate requests with two step lists. Validation reports each missing
 * application, schema or environment. Processing rejects an activation that already has the same
 * application, schema and environment ids; otherwise it saves a new ActivationPersistable and
 * returns the stored activation with a success code.
 */
package io.garnozo.platform.core.impl.provisioning;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.provisioning.Activation;
import io.garnozo.platform.core.provisioning.ActivationCreate;
import io.garnozo.platform.core.provisioning.ActivationManager;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.resource.Resource;
import io.garnozo.platform.core.response.ResponseCodeTypes;
import io.garnozo.platform.core.util.Utils;

import java.util.List;

@HandlerBinding(service = "default",
    value = ActivationCreate.In.class)
public class ActivationCreateHandler implements SteppableHandler<ActivationCreate.In, Activation> {
  /**
   * The method references bind to this instance, so each handler object owns fixed, immutable step
   * lists, which the two getters below return.
   */
  private final List<HandlerStep<ActivationCreate.In, Activation>> validationSteps = List.of(this::doValidations);
  private final List<HandlerStep<ActivationCreate.In, Activation>> processingSteps = List.of(this::doProcess);

  /**
   * Each check is independent, so a request missing both schema and environment gets two
   * MISSING_REQUIRED_FIELD codes, one naming each field.
   */
  public void doValidations(RequestContext rc, ActivationCreate.In in, Output.Buildable<Activation> response) {
    if (Utils.isAnyNull(in.getApplication())) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "application");
    }
    if (Utils.isAnyNull(in.getSchema())) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "schema");
    }
    if (Utils.isAnyNull(in.getEnvironment())) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "environment");
    }
  }

  public void doProcess(RequestContext rc, ActivationCreate.In in, Output.Buildable<Activation> response) {
    // The duplicate key is the three ids only; enabled is not part of it, so an existing disabled
    // activation for the same triple also blocks creation.
    QueryFilter<Activation> filter = FilterOps.EQUAL.queryFilter(Activation.FIELDS.applicationId(),
            Resource.idOrNull(in.getApplication()))
        .and(FilterOps.EQUAL.queryFilter(Activation.FIELDS.schemaId(),
            Resource.idOrNull(in.getSchema())))
        .and(FilterOps.EQUAL.queryFilter(Activation.FIELDS.environmentId(),
            Resource.idOrNull(in.getEnvironment())));
    var existing = ActivationManager.get(rc)
        .findOne(rc, filter);
    // Returning here skips the save, so the response carries ALREADY_EXISTS and no body.
    if (existing != null) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum
          .ALREADY_EXISTS, "Activation");
      return;
    }
    var persistable = new ActivationPersistable(in);
    var persistedActivation = PersistenceService.get(rc).save(rc, persistable);
    // The body is the object that save returns, not the persistable passed in.
    response.body.set(persistedActivation);
    response.addResponseCode(ResponseCodeTypes.SUCCESS.newCode(rc, in));
  }

  @Override
  public List<HandlerStep<ActivationCreate.In, Activation>> getValidationSteps() {
    return validationSteps;
  }

  @Override
  public List<HandlerStep<ActivationCreate.In, Activation>> getProcessingSteps() {
    return processingSteps;
  }
}
