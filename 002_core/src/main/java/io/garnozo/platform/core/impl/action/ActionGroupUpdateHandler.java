/*
 * Updates an existing action group, which is passed in as an object on the input. Validation
 * requires that group, a name, and non-empty applications and actions, and rejects a new name that
 * another group already uses. Processing writes the new values into that same group object and
 * saves it. Only a group that is an ActionGroupPersistable can be updated this way; any other kind
 * gets NOT_SUPPORTED.
 */
package io.garnozo.platform.core.impl.action;

import io.garnozo.platform.core.action.ActionGroup;
import io.garnozo.platform.core.action.ActionGroupManager;
import io.garnozo.platform.core.action.ActionGroupUpdate;
import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@HandlerBinding(
  service = "default",
  value = ActionGroupUpdate.In.class
)
public class ActionGroupUpdateHandler implements SteppableHandler<ActionGroupUpdate.In, ActionGroup> {

  private final List<HandlerStep<ActionGroupUpdate.In, ActionGroup>> validationSteps;
  private final List<HandlerStep<ActionGroupUpdate.In, ActionGroup>> processingSteps;

  public ActionGroupUpdateHandler() {
    validationSteps = List.of(
      this::doRequiredFieldValidation,
      this::uniqueNameCheck
    );
    processingSteps = List.of(this::doProcess);
  }

  /**
   * Flags every missing field in a single pass. The group is only checked for presence here;
   * whether it is the right kind is checked later, in doProcess.
   */
  private void doRequiredFieldValidation(RequestContext rc, ActionGroupUpdate.In in, Output.Buildable<ActionGroup> response) {
    if (Utils.isAnyNull(in.getActionGroup())) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_OR_INVALID_REQUIRED_FIELD, "actionGroup");
    }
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
   * Keeping the current name skips the lookup, so a group isn't reported as clashing with itself.
   * For example, renaming ops to ops passes, while ops to billing adds ALREADY_EXIST_WITH if a
   * billing group exists. The step dereferences both the new name and the group, so it needs both
   * to be non-null.
   */
  private void uniqueNameCheck(RequestContext rc, ActionGroupUpdate.In in, Output.Buildable<ActionGroup> response) {
    if (in.getName().equals(in.getActionGroup().getName())) {
      return;
    }
    ActionGroup existing = ActionGroupManager.get(rc).findOne(rc, FilterOps.EQUAL.queryFilter(ActionGroup.FIELDS.name(), in.getName()));
    if (existing != null) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.ALREADY_EXIST_WITH, "actionGroup", "name");
    }
  }

  public void doProcess(RequestContext rc, ActionGroupUpdate.In in, Output.Buildable<ActionGroup> response) {
    // A group of any other implementation is reported as NOT_SUPPORTED, and nothing is saved.
    ActionGroupPersistable persistable = Utils.castOrNull(in.getActionGroup(), ActionGroupPersistable.class);
    if (persistable == null) {
      response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_SUPPORTED, "actionGroup");
      return;
    }
    // The input's group object is changed in place before save is called.
    persistable.update(in);
    ActionGroupPersistable persistedActionGroup = PersistenceService.get(rc).save(rc, persistable);
    response.body.set(persistedActionGroup);
    response.addSuccessResponseCode(rc, in);
  }

  @Override
  public Collection<HandlerStep<ActionGroupUpdate.In, ActionGroup>> getValidationSteps() {
    return validationSteps;
  }

  @Override
  public Collection<HandlerStep<ActionGroupUpdate.In, ActionGroup>> getProcessingSteps() {
    return processingSteps;
  }
}
