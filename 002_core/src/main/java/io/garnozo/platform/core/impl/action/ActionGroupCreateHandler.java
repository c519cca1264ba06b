/*
 * Creates an action group in the two phases exposed through SteppableHandler. The validation steps
 * require a name and non-empty applications and actions, and reject a name that an existing group
 * already has. The processing step builds an ActionGroupPersistable from the input, saves it
 * through PersistenceService, and puts the saved object in the response body with a success code.
 * Every step reports by writing into the shared Output.Buildable rather than by returning a value.
 * The step lists are fixed once, in the constructor.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.ActionGroup;
import io.garnozo.platform.core.action.ActionGroupCreate;
import io.garnozo.platform.core.action.ActionGroupManager;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@HandlerBinding(
  service = "default",
  value = ActionGroupCreate.In.class
)
public class ActionGroupCreateHandler implements SteppableHandler<ActionGroupCreate.In, ActionGroup> {

  /**
   * Both lists come from List.of, so they are immutable and keep the order the steps are listed in
   * the constructor.
   */
  private final List<HandlerStep<ActionGroupCreate.In, ActionGroup>> validationSteps;
  private final List<HandlerStep<ActionGroupCreate.In, ActionGroup>> processingSteps;

  public ActionGroupCreateHandler() {
    validationSteps =
      List.of(
        this::doRequiredFieldValidation,
        this::doUniqueCheckValidation
      );
    processingSteps = List.of(this::doProcess);
  }

  /**
   * Reports every missing field instead of stopping at the first one, so a single request can
   * collect up to three codes. Name is only null-checked, while applications and actions must also
   * be non-empty.
   */
  private void doRequiredFieldValidation(RequestContext rc, ActionGroupCreate.In in, Output.Buildable<ActionGroup> response) {
    if (Utils.isAnyNull(in.getName())) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "name");
    }
    if (Utils.isNullOrEmpty(in.getApplications())) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "applications");
    }
    if (Utils.isNullOrEmpty(in.getActions())) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "actions");
    }
  }

  /**
   * Uniqueness is an exact EQUAL match on the name field. This step doesn't itself check whether
   * the previous step already flagged the name as missing.
   */
  private void doUniqueCheckValidation(RequestContext rc, ActionGroupCreate.In in, Output.Buildable<ActionGroup> response) {
    QueryFilter<ActionGroup> filter = FilterOps.EQUAL.queryFilter(ActionGroup.FIELDS.name(), in.getName());
    ActionGroup existing = ActionGroupManager.get(rc).findOne(rc, filter);
    if (existing != null) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.ALREADY_EXISTS, "actionGroup");
    }
  }

  public void doProcess(RequestContext rc, ActionGroupCreate.In in, Output.Buildable<ActionGroup> response) {
    // The constructor keeps only the ids of the given actions and applications, so the saved group
    // references them by id.
    ActionGroupPersistable actionGroupPersistable = new ActionGroupPersistable(in);
    // The instance returned by save, not the local one, is what goes into the response body.
    ActionGroupPersistable persistedActionGroup = PersistenceService.get(rc).save(rc, actionGroupPersistable);
    response.body.set(persistedActionGroup);
    response.addSuccessResponseCode(rc, in);
  }


  @Override
  public Collection<HandlerStep<ActionGroupCreate.In, ActionGroup>> getValidationSteps() {
    return validationSteps;
  }

  @Override
  public Collection<HandlerStep<ActionGroupCreate.In, ActionGroup>> getProcessingSteps() {
    return processingSteps;
  }
}
