/*
 * Handles a request to update a user group together with its policy statement. The validation
 * steps run first: general checks, then that a group is present, then that no other group already
 * has the new name, then checks on the statement. The processing step sends the nested statement
 * update through InputHandler as a request of its own. Only when that request returns a body does
 * it apply the input to the group, save the group and return it.
 */
package io.garnozo.platform.core.impl.user;

import io.garnozo.platform.core.impl.ioh.ValidationTypes;
import io.garnozo.platform.core.ioh.HandlerBinding;
import io.garnozo.platform.core.ioh.HandlerStep;
import io.garnozo.platform.core.ioh.InputHandler;
import io.garnozo.platform.core.ioh.Output;
import io.garnozo.platform.core.ioh.SteppableHandler;
import io.garnozo.platform.core.persist.PersistenceService;
import io.garnozo.platform.core.query.FilterOps;
import io.garnozo.platform.core.query.QueryFilter;
import io.garnozo.platform.core.request.RequestContext;
import io.garnozo.platform.core.user.UserGroup;
import io.garnozo.platform.core.user.UserGroupManager;
import io.garnozo.platform.core.user.UserGroupPolicyStatement;
import io.garnozo.platform.core.user.UserGroupUpdate;
import io.garnozo.platform.core.util.Utils;

import java.util.Collection;
import java.util.List;

@HandlerBinding(value = UserGroupUpdate.In.class, service = "default")
public class UserGroupUpdateHandler
        extends AbstractUserGroupHandler
        implements SteppableHandler<UserGroupUpdate.In, UserGroup> {

    /**
     * The steps run in the order listed.
     */
    private final List<HandlerStep<UserGroupUpdate.In, UserGroup>> validationSteps =
            List.of(
                    this::validate,
                    this::validatePolicyField,
                    this::validateUniqueCheckForUpdate,
                    this::validateStatement
            );

    private final List<HandlerStep<UserGroupUpdate.In, UserGroup>> processingSteps =
            List.of(
                    this::doProcess
            );

    @Override
    public Collection<HandlerStep<UserGroupUpdate.In, UserGroup>> getValidationSteps() {
        return validationSteps;
    }

    @Override
    public Collection<HandlerStep<UserGroupUpdate.In, UserGroup>> getProcessingSteps() {
        return processingSteps;
    }

    public void doProcess(RequestContext rc, UserGroupUpdate.In in,
                          Output.Buildable<UserGroup> response) {

        // Only the persistable form can be updated; any other implementation is reported as
        // NOT_SUPPORTED.
        UserGroupPersistable userGroupPersistable = Utils.castOrNull(in.getUserGroup(), UserGroupPersistable.class);

        if (userGroupPersistable == null) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.NOT_SUPPORTED, "userGroup");
            return;
        }

        // The statement update is handled as a separate request before the group is touched, so a
        // failed statement leaves the group unsaved.
        Output<UserGroupPolicyStatement> policyStatementOutput =
                InputHandler.handle(rc, in.getUserGroupPolicyStatement());
        // A null output gives a generic failure code on the group response.
        if (policyStatementOutput == null) {
            response.addFailureResponseCode(rc, in);
            return;
        }

        // A missing body means the statement update did not succeed; its response codes are copied
        // so the caller sees the reason.
        if (policyStatementOutput.getBody() == null) {
            response.addResponseCodes(policyStatementOutput.getResponseHeader().getResponseCodes());
            return;
        }

        // The body is the saved statement, which the group is then updated to refer to.
        UserGroupPolicyStatementPersistable persistedPolicyStatement =
                (UserGroupPolicyStatementPersistable) policyStatementOutput.getBody();

        userGroupPersistable.update(persistedPolicyStatement, in);

        // The group is saved only after the statement save has succeeded.
        UserGroupPersistable persistedUserGroup = PersistenceService.get(rc).save(rc, userGroupPersistable);

        response.body.set(persistedUserGroup);
        response.addSuccessResponseCode(rc, in);
    }

    /**
     * Despite its name, this step only checks that the request carries a user group.
     */
    public void validatePolicyField(RequestContext rc, UserGroupUpdate.In in,
                                    Output.Buildable<UserGroup> response) {
        if (Utils.isAnyNull(in.getUserGroup())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.MISSING_REQUIRED_FIELD, "userGroup");
        }
    }

    public void validateUniqueCheckForUpdate(RequestContext rc, UserGroupUpdate.In in,
                                             Output.Buildable<UserGroup> response) {
        // Looks up any group whose name equals the requested name.
        QueryFilter<UserGroup> filter = FilterOps.EQUAL.queryFilter(UserGroup.FIELDS.name(), in.getName());
        UserGroup existing = UserGroupManager.get(rc).findOne(rc, filter);
        // A match is a conflict only when it has a different id. Renaming group g1 to a name held
        // by g2 fails, while keeping g1's own name passes.
        if (existing != null && !existing.getId().equals(in.getUserGroup().getId())) {
            response.addValidationResponseCode(rc, in, ValidationTypes.Enum.OTHER_EXISTING_RESOURCES_FOUND, "UserGroup");
        }
    }
}
